/*
 * Runs the Lm, Yumi and Adview interstitial adapters against an ad server built on a temporary
 * folder, reached through ValretixAdsConfig.SERVER_URL. Callbacks from each adapter go through a
 * proxy listener into one ordered list, and the event types the server received are read back with
 * AdapterTests.reportsOf, which polls until the expected count arrives or 10 s pass. A shared
 * helper preloads, checks the cache, shows, taps and closes; each test then compares the
 * callbacks, the per-ad status code and the report sequence. Further tests cover refused arguments
 * and the single SDK init shared by all Lm adapters.
 */
package com.valretix.platform.interstitial;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.valretix.ValretixAds;
import com.valretix.ValretixAdsConfig;
import com.valretix.ValretixAdsError;
import com.valretix.listener.InterstitialAdEventListener;
import com.valretix.platform.AdapterTests;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import adserver.StandInAdServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class InterstitialAdaptersTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final List<String> events = new ArrayList<>();
    private StandInAdServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        ValretixAds.initialize(RuntimeEnvironment.getApplication(), "app-key");
        server = new StandInAdServer(folder.getRoot(), 0);
        ValretixAdsConfig.SERVER_URL = server.getUrl();
        // Resetting the static init status to 0 makes every test start with the Lm SDK not yet
        // initialized, which lmInitsTheSdkOnceForAllAdapters relies on.
        Field init = LmInterstitial.class.getDeclaredField("sdkInitStatus");
        init.setAccessible(true);
        init.setInt(null, 0);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.close();
    }

    /** Records "callback" or, for onAdFailed, "onAdFailed:ERROR" of the given block. */
    private InterstitialAdEventListener recorder(final String name) {
        // The proxy answers every listener method; for a three-argument call such as onAdFailed
        // the second argument, the error, is appended, giving for example
        // "lm.onAdFailed:INVALID_ARGUMENT".
        return (InterstitialAdEventListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{InterstitialAdEventListener.class}, (proxy, method, a) -> {
                    events.add(name + "." + method.getName() + (a.length == 3 ? ":" + a[1] : ""));
                    return null;
                });
    }

    /** Preloads, shows, taps and closes the ad; returns the event types it reported, in order. */
    private List<String> preloadShowTapClose(BasePlatform platform, String blockId, String dspId, int reports)
            throws Exception {
        platform.preload(activity, "app-1", blockId, null, "our-1", recorder("a"));
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("a.onCacheReady"), events);
        // Status 2 follows onCacheReady for each adapter here; the tests then check what it
        // becomes after the close.
        assertEquals(2, platform.getStatusCode("our-1"));
        platform.show(activity, "app-1", blockId);
        // Zero seconds of play: the tap and the close come right after the show.
        AdapterTests.tapPlayAndClose(0);
        // Ad type "2" selects the interstitial reports of this platform; the count tells reportsOf
        // how many to wait for.
        return AdapterTests.reportsOf(server, dspId, "2", reports);
    }

    @Test
    public void lmPreloadShowTapClose() throws Exception {
        LmInterstitial lm = new LmInterstitial();
        List<String> reports = preloadShowTapClose(lm, "12", "Lmjoy", 6);
        assertEquals(Arrays.asList("a.onCacheReady", "a.onAdShow", "a.onAdClick", "a.onAdClose"), events);
        // After the close the Lm ad stays at status 3 and no new onCacheReady follows.
        assertEquals(3, lm.getStatusCode("our-1"));
        assertEquals(Arrays.asList("03", "04", "14", "05", "06", "07"), reports);
    }

    @Test
    public void yumiPreloadShowTapCloseThenLoadsTheNextAd() throws Exception {
        YumiInterstitial yumi = new YumiInterstitial();
        List<String> reports = preloadShowTapClose(yumi, "yumi-slot", "Yumi", 8);
        // Yumi loads the next ad by itself after the close: a second onCacheReady, the status back
        // at 2, and "03", "04" repeated at the end of the reports.
        assertEquals(Arrays.asList("a.onCacheReady", "a.onAdShow", "a.onAdClick", "a.onAdClose", "a.onCacheReady"), events);
        assertEquals(2, yumi.getStatusCode("our-1"));
        assertEquals(Arrays.asList("03", "04", "14", "05", "06", "07", "03", "04"), reports);
    }

    @Test
    public void adviewPreloadShowTapClose() throws Exception {
        AdviewInterstitial adview = new AdviewInterstitial();
        List<String> reports = preloadShowTapClose(adview, "adview-pos", "Adview", 6);
        assertEquals(Arrays.asList("a.onCacheReady", "a.onAdShow", "a.onAdClick", "a.onAdClose"), events);
        assertEquals(3, adview.getStatusCode("our-1"));
        assertEquals(Arrays.asList("03", "04", "14", "05", "06", "07"), reports);
    }

    @Test
    public void badArgumentsAndAFailedLoadGiveOnAdFailed() {
        LmInterstitial lm = new LmInterstitial();
        // Each of the four Lm calls lacks one thing: an activity, an app id, a block id, or a
        // block id such as "abc" in place of a value like "12"; each gets INVALID_ARGUMENT.
        lm.preload(null, "app-1", "12", null, "our-1", recorder("lm"));
        lm.preload(activity, "", "12", null, "our-1", recorder("lm"));
        lm.preload(activity, "app-1", "", null, "our-1", recorder("lm"));
        lm.preload(activity, "app-1", "abc", null, "our-1", recorder("lm"));
        AdviewInterstitial adview = new AdviewInterstitial();
        adview.preload(activity, "app-1", "", null, "our-1", recorder("adview"));
        // Yumi takes an empty key to the SDK, whose load fails
        YumiInterstitial yumi = new YumiInterstitial();
        yumi.preload(activity, "", "slot", null, "our-1", recorder("yumi"));
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("lm.onAdFailed:INVALID_ARGUMENT", "lm.onAdFailed:INVALID_ARGUMENT",
                "lm.onAdFailed:INVALID_ARGUMENT", "lm.onAdFailed:INVALID_ARGUMENT", "adview.onAdFailed:INVALID_ARGUMENT",
                "yumi.onAdFailed:INTERNAL_ERROR"), events);
        assertEquals(0, lm.getStatusCode("our-1"));
        assertEquals(0, adview.getStatusCode("our-1"));
        // Refused arguments leave Lm and Adview at status 0, while Yumi's failed load leaves
        // status 4.
        assertEquals(4, yumi.getStatusCode("our-1"));
    }

    @Test
    public void lmInitsTheSdkOnceForAllAdapters() {
        // Both adapters share the one static init status, so the second preload arrives while the
        // init started by the first is still pending.
        LmInterstitial first = new LmInterstitial();
        LmInterstitial second = new LmInterstitial();
        first.preload(activity, "app-1", "12", null, "our-1", recorder("first"));
        // while the init is pending, a second adapter's preload waits for it and then loads
        second.preload(activity, "app-1", "13", null, "our-2", recorder("second"));
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("first.onCacheReady", "second.onCacheReady"), events);
        // once the SDK is up, a preload loads at once without a new init
        new LmInterstitial().preload(activity, "app-1", "14", null, "our-3", recorder("third"));
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("first.onCacheReady", "second.onCacheReady", "third.onCacheReady"), events);
    }
}
