/*
 * Robolectric tests of the splash ad, from the config fetch to the dismissal. Each test writes a
 * JSON config into a temporary folder that a local ad server serves and points SERVER_URL at that
 * server. It then opens a ValretixSplashAd in a fresh activity and records its callbacks as
 * strings such as "present" or "INTERNAL_ERROR:message". The config is fetched off the main
 * thread, so waitFor polls in real time while idling the main looper, and idle moves the looper
 * clock forward to fire timeouts. The config the SDK keeps in the "ValretixAds" preferences is
 * cleared before each test and before most openings, so each fetch returns what serve last wrote.
 */
package com.valretix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.valretix.common.utils.PrefUtil;
import com.valretix.factory.SplashFactory;

import adserver.StandInAdServer;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SplashAdTest {

    /**
     * Our block id for every opening; the status check in the pause test reads it as well.
     */
    private static final String BLOCK = "splash-1";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Kept in a field so that a server restarted within a test serves the same files.
     */
    private File folder;
    /**
     * Replaced after a test closes it; tearDown closes whichever server is current.
     */
    private StandInAdServer server;
    /**
     * The container from the last open; adView looks inside it.
     */
    private FrameLayout container;

    @Before
    public void setUp() throws Exception {
        // Cleared first so that no config kept by an earlier test is used.
        clearKeptConfig();
        ValretixAds.initialize(RuntimeEnvironment.getApplication(), "app-key");
        folder = tmp.newFolder();
        server = new StandInAdServer(folder, 0);
        // Set once the server exists, so every SDK fetch goes to it.
        ValretixAdsConfig.SERVER_URL = server.getUrl();
    }

    @After
    public void tearDown() {
        server.close();
    }

    /**
     * Runs once per platform, each at rate 1.0. The ad must present, pass the click on, and end
     * exactly once as COMPLETED. The platform's reports must hold 05, 06 and 07, with 05 only
     * once. Afterwards, the reports with no dspId must include 15, 01 and 02.
     */
    @Test
    public void eachPlatformShowsTheAdTellsTheAppAndReports() throws Exception {
        for (String platform : new String[]{"Toutiao", "CentrixLink"}) {
            // Cleared each round so that the second platform's config is fetched instead of the
            // first one's kept copy.
            clearKeptConfig();
            serve(config(1, platform, 1.0));
            List<String> events = new ArrayList<>();
            ValretixSplashAd ad = open(events);
            waitFor(() -> events.contains("present"));
            assertEquals(platform, ad.getPlatformName());
            // The click goes to the platform's own view, the first child of the container's first
            // child.
            adView().performClick();
            // past CentrixLink's 5 s fallback: the ad ends once
            idle(5000);
            assertEquals(Arrays.asList("present", "click", "dismissed:COMPLETED"), events);
            waitFor(() -> reported(platform).containsAll(Arrays.asList("05", "06", "07")));
            assertEquals(1, Collections.frequency(reported(platform), "05"));
        }
        assertTrue(reported(null).containsAll(Arrays.asList("15", "01", "02")));
    }

    /**
     * Three openings. The first fetches and keeps the config. The second, with the server closed,
     * must still choose Toutiao at once from the kept copy. The third, with the kept copy's
     * timestamp pushed past its lifecycle, must ask the server again and get CentrixLink.
     */
    @Test
    public void keptConfigServesWithinItsLifecycleAndTheServerIsAskedPastIt() throws Exception {
        serve(config(1, "Toutiao", 1.0));
        List<String> first = new ArrayList<>();
        open(first);
        waitFor(() -> first.contains("present"));

        // With the server gone, only the kept config can supply the second opening.
        server.close();
        List<String> second = new ArrayList<>();
        // Read straight after construction: a kept config lets the platform be chosen without
        // waiting for the network.
        assertEquals("Toutiao", open(second).getPlatformName());
        waitFor(() -> second.contains("present"));

        server = new StandInAdServer(folder, 0);
        ValretixAdsConfig.SERVER_URL = server.getUrl();
        serve(config(1, "CentrixLink", 1.0));
        // Set 30 minutes and 1 ms back, just past the lifecycle this test relies on, so the kept
        // Toutiao config is not used.
        PrefUtil.putLong("lastUpdateTimestamp", System.currentTimeMillis() - 30 * 60 * 1000 - 1);
        List<String> third = new ArrayList<>();
        ValretixSplashAd ad = open(third);
        // Still empty because the choice waits for the new server response instead of using the
        // kept copy.
        assertEquals("", ad.getPlatformName());
        waitFor(() -> third.contains("present"));
        assertEquals("CentrixLink", ad.getPlatformName());
    }

    /**
     * config(1, "Toutiao", 0.0, "CentrixLink", 1.0) puts both platforms in the block with those
     * rates, and the 0.0 platform is not picked. When both rates are 0.0 there is nothing to
     * choose, and the app gets the empty block config failure.
     */
    @Test
    public void theChoiceFollowsTheRates() throws Exception {
        serve(config(1, "Toutiao", 0.0, "CentrixLink", 1.0));
        assertEquals("CentrixLink", chosen());
        serve(config(1, "Toutiao", 1.0, "CentrixLink", 0.0));
        assertEquals("Toutiao", chosen());
        assertEquals("INTERNAL_ERROR:The valretix splash ads block config is empty.",
                firstEvent(config(1, "Toutiao", 0.0, "CentrixLink", 0.0), 0));
    }

    @Test
    public void configFailuresReachTheApp() throws Exception {
        // Clears the SDK's private ready flag by reflection to act as if initialize had not run,
        // then initializes again so the later checks get past it.
        Field ready = ValretixAds.class.getDeclaredField("sSdkReady");
        ready.setAccessible(true);
        ready.setBoolean(null, false);
        assertEquals("INITIALIZE_FAILED:ValretixAds SDK is not initialized", firstEvent(null, 0));
        ValretixAds.initialize(RuntimeEnvironment.getApplication(), "app-key");

        // No server is listening, so the HTTP request fails at once.
        server.close();
        assertEquals("INTERNAL_ERROR:Http onRequestFailed", firstEvent(null, 0));

        // This socket listens but never accepts or answers, so the fetch hangs until the SDK's
        // timeout, which firstEvent reaches by moving the looper clock 3000 ms.
        try (ServerSocket silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            ValretixAdsConfig.SERVER_URL = "http://" + silent.getInetAddress().getHostAddress() + ":" + silent.getLocalPort() + "/";
            assertEquals("INTERNAL_ERROR:Load config timeout.", firstEvent(null, 3000));
        }

        server = new StandInAdServer(folder, 0);
        ValretixAdsConfig.SERVER_URL = server.getUrl();
        // Same fixture without its globalConfig object.
        JSONObject incomplete = config(1, "Toutiao", 1.0);
        incomplete.remove("globalConfig");
        assertEquals("INTERNAL_ERROR:global config is null", firstEvent(incomplete, 0));
        // supportNetworkType 0 does not match the network type of the test device.
        assertEquals("INTERNAL_ERROR:Current network type no match.", firstEvent(config(0, "Toutiao", 1.0), 0));
    }

    @Test
    public void platformFailuresReachTheApp() throws Exception {
        // An app-info entry is added for Nope, so the failure comes from creating the platform, as
        // the expected message says.
        JSONObject unknown = config(1, "Nope", 1.0);
        unknown.getJSONArray("thirdPartyAppInfo").put(new JSONObject().put("thirdPartyName", "Nope").put("thirdPartyAppkey", "k"));
        assertEquals("INTERNAL_ERROR:Third party splash platform create failed!!!", firstEvent(unknown, 0));

        JSONObject noSecret = config(1, "CentrixLink", 1.0);
        // Blanks the secret of the second app-info entry; the expected message shows that entry
        // belongs to CentrixLink.
        noSecret.getJSONArray("thirdPartyAppInfo").getJSONObject(1).put("thirdPartyAppsecret", "");
        assertEquals("INTERNAL_ERROR:Centrixlink AppSecret is empty", firstEvent(noSecret, 0));

        JSONObject noBlock = config(1, "Toutiao", 1.0);
        // An empty platform block id still lets Toutiao be chosen, but its ad does not load. After
        // 3000 ms on the looper, the preload timeout is the only event.
        noBlock.getJSONArray("thirdBlockList").getJSONObject(0).getJSONArray("configs").getJSONObject(0).put("thirdBlockId", "");
        // Cleared and served by hand because this case uses the returned ad, which firstEvent does
        // not give back.
        clearKeptConfig();
        serve(noBlock);
        List<String> events = new ArrayList<>();
        ValretixSplashAd ad = open(events);
        waitFor(() -> "Toutiao".equals(ad.getPlatformName()));
        idle(3000);
        assertEquals(Arrays.asList("INTERNAL_ERROR:preload time out"), events);
    }

    /**
     * The ad ends while paused: 3000 ms pass with no dismissal, and onResume delivers it before
     * the next assertion, with no idling in between.
     */
    @Test
    public void aDismissalWhilePausedIsDeliveredOnResume() throws Exception {
        serve(config(1, "Toutiao", 1.0));
        List<String> events = new ArrayList<>();
        ValretixSplashAd ad = open(events);
        waitFor(() -> events.contains("present"));
        ad.onPause();
        idle(3000);
        assertEquals(Arrays.asList("present"), events);
        ad.onResume();
        assertEquals(Arrays.asList("present", "dismissed:COMPLETED"), events);
        // the paused and resumed platform is the one whose ad ended
        assertEquals(3, SplashFactory.getPlatform(ad.getPlatformName()).getStatusCode(BLOCK));
        ad.onDestroy();
    }

    /**
     * Same flow through com.valretix.core.ValretixSplashAd, which is never given onPause or
     * onResume. The controller's pause holds back the dismissal and its resume delivers it.
     */
    @Test
    public void coreSplashAdShowsTheSameAdAndFollowsTheActivity() throws Exception {
        serve(config(1, "CentrixLink", 1.0));
        List<String> events = new ArrayList<>();
        // Only create runs here, so the ad is built before the activity starts and resumes.
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).create();
        container = new FrameLayout(controller.get());
        controller.get().setContentView(container);
        com.valretix.core.ValretixSplashAd ad = new com.valretix.core.ValretixSplashAd(controller.get(), container, BLOCK, recorder(events));
        controller.start().resume().visible();
        waitFor(() -> events.contains("present"));
        assertEquals("CentrixLink", ad.getPlatformName());
        adView().performClick();
        controller.pause();
        idle(3000);
        assertEquals(Arrays.asList("present", "click"), events);
        controller.resume();
        assertEquals(Arrays.asList("present", "click", "dismissed:COMPLETED"), events);
        controller.pause().stop().destroy();
    }

    /** The shared fixture with these platforms and rates ("name", rate, ...) and this network rule. */
    private JSONObject config(int network, Object... nameRates) throws Exception {
        // The \A delimiter makes next() return the whole resource in one piece.
        JSONObject config = new JSONObject(new Scanner(getClass().getResourceAsStream("/config/config-2-4.json"), "UTF-8").useDelimiter("\\A").next());
        config.getJSONObject("globalConfig").put("supportNetworkType", network);
        JSONArray configs = new JSONArray();
        // Steps through name, rate pairs. Each block id comes from the pair's first index:
        // ("Toutiao", 0.0, "CentrixLink", 1.0) gives Toutiao/0.0/block-0 and
        // CentrixLink/1.0/block-2.
        for (int i = 0; i < nameRates.length; i += 2) {
            configs.put(new JSONObject().put("thirdPartyName", nameRates[i]).put("rate", nameRates[i + 1]).put("thirdBlockId", "block-" + i));
        }
        // Only the first thirdBlockList entry's configs are replaced.
        config.getJSONArray("thirdBlockList").getJSONObject(0).put("configs", configs);
        return config;
    }

    private void serve(JSONObject config) throws Exception {
        // Writes under the fixture's file name in the served folder, replacing what an earlier
        // serve wrote.
        Files.write(new File(folder, "config-2-4.json").toPath(), config.toString().getBytes("UTF-8"));
    }

    private ValretixSplashAd open(List<String> events) {
        // setup takes the activity through create, start and resume before the ad is built.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        container = new FrameLayout(activity);
        activity.setContentView(container);
        ValretixSplashAd ad = new ValretixSplashAd(activity, container, BLOCK, recorder(events));
        // This ad follows pause and resume only through these direct calls, which
        // aDismissalWhilePausedIsDeliveredOnResume relies on.
        ad.onResume();
        return ad;
    }

    /** With no kept config: the first callback, after the main looper's clock has moved on by waitMs. */
    private String firstEvent(JSONObject config, long waitMs) throws Exception {
        clearKeptConfig();
        // With a null config nothing new is served, for failures that come before reading the file
        // or instead of it.
        if (config != null) {
            serve(config);
        }
        List<String> events = new ArrayList<>();
        open(events);
        // Moves the looper clock first so that a timeout can fire, then polls until any callback
        // arrives; with 0, only tasks already due run.
        idle(waitMs);
        waitFor(() -> !events.isEmpty());
        return events.get(0);
    }

    /**
     * Name of the platform chosen for a fresh fetch, waited for until it is non-empty; the ad is
     * left open.
     */
    private String chosen() throws Exception {
        clearKeptConfig();
        ValretixSplashAd ad = open(new ArrayList<>());
        waitFor(() -> ad.getPlatformName() != null && !ad.getPlatformName().isEmpty());
        return ad.getPlatformName();
    }

    private View adView() {
        return ((ViewGroup) container.getChildAt(0)).getChildAt(0);
    }

    /**
     * Event types of the server's reports with this dspId; null selects the reports that carry no
     * dspId at all.
     */
    private List<String> reported(String dspId) {
        List<String> types = new ArrayList<>();
        for (Map<String, String> report : server.getReports()) {
            if (dspId == null ? !report.containsKey("dspId") : dspId.equals(report.get("dspId"))) {
                types.add(report.get("eventType"));
            }
        }
        return types;
    }

    private static void clearKeptConfig() {
        Application app = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the next open cannot see the old config.
        app.getSharedPreferences("ValretixAds", 0).edit().clear().commit();
    }

    /**
     * Advances the paused main looper's clock by ms and runs the tasks that fall due, without
     * waiting in real time.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Polls for up to 10 s of real time, idling the main looper between checks so results posted
     * from background work are handled; past that it fails with "timed out".
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }

    /**
     * Turns each callback into one string, errors as "ERROR:message" and dismissals as
     * "dismissed:STATE", so that whole lists can be compared.
     */
    private static IValretixAdsListener recorder(final List<String> events) {
        return new IValretixAdsListener() {
            @Override
            public void onAdsFailure(String blockId, ValretixAdsError error, String message) {
                events.add(error + ":" + message);
            }

            @Override
            public void onAdsDismissed(String blockId, ValretixAds.FinishState state) {
                events.add("dismissed:" + state);
            }

            @Override
            public void onAdsClick(String blockId) {
                events.add("click");
            }

            @Override
            public void onAdsPresent(String blockId) {
                events.add("present");
            }
        };
    }
}
