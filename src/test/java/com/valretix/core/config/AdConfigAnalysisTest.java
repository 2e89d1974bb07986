/*
 * Robolectric tests for AdConfigAnalysis, which fetches ad configs from the SDK server, gives them
 * to a ConfigProcessor for each ad type and reports the request. Each test writes a response body
 * into a temporary folder, under the file name the request fetches, and a local HTTP server
 * answers from that folder. The test then triggers a sync and waits for the callback or listener
 * answers, which are collected in one list. When the server answers badly or not at all, the tests
 * expect the last complete config kept for that ad type (or, for native ads, that block) to be
 * used instead. When nothing was kept, they expect an error or no answer at all.
 */
package com.valretix.core.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.valretix.ValretixAds;
import com.valretix.ValretixAdsConfig;
import com.valretix.adutil.parser.AdData;
import com.valretix.common.utils.PrefUtil;
import com.valretix.core.RequestCallback;
import com.valretix.listener.AdConfigRequestListener;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.Callable;

import adserver.StandInAdServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class AdConfigAnalysisTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private StandInAdServer server;
    /**
     * Answers from callbacks and listeners in the order they arrive; await compares this list
     * exactly.
     */
    private final List<String> answers = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        ValretixAds.initialize(RuntimeEnvironment.getApplication(), "app-key-t");
        // Clears the singleton so processors held by an earlier test's instance are not reused.
        Field instance = AdConfigAnalysis.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        server = new StandInAdServer(folder.getRoot(), 0);
        ValretixAdsConfig.SERVER_URL = server.getUrl();
    }

    @After
    public void tearDown() {
        server.close();
    }

    @Test
    public void aggregationConfigFillsTheProcessorAndReportsTheRequest() throws Exception {
        // The aggregation request for ad type 4 fetches config-2-4.json, and the report below
        // shows ssp type 2.
        serve("config-2-4.json", fixture("config-2-4.json"));
        AdConfigAnalysis.getInstance().syncAggregationConfig(4, null, callback());
        await(answers, "complete");

        ConfigProcessor processor = AdConfigAnalysis.getInstance().getConfigProcessor(4, null);
        assertTrue(processor instanceof SplashConfigManager);
        assertEquals(1800000, processor.getGlobalConfig().getLifeCycle());
        assertEquals("splash-1", processor.getAppBlockInfos().get(0).getOurBlockId());
        assertEquals("tt-app-1", processor.getThirdPartyAppInfos().get(0).getThirdPartyAppkey());
        assertEquals("tt-block-1", processor.getThirdPartyBlockInfos().get(0).getConfigs().get(0).getThirdBlockId());
        assertTrue(processor.getServerInfo().toString().contains("serverTime"));
        // The raw body is also stored unchanged in preferences under splash_data.
        assertEquals(fixture("config-2-4.json"), PrefUtil.getString("splash_data"));

        final Map<String, String> report = awaitReport();
        assertEquals("01", report.get("eventType"));
        assertEquals("2", report.get("sspType"));
        assertEquals("4", report.get("adType"));
        assertEquals("app-key-t", report.get("appKey"));
        // Aggregation requests carry no block id.
        assertNull(report.get("blockId"));
    }

    @Test
    public void aggregationConfigFallsBackToTheLastCompleteOneOfItsAdType() throws Exception {
        // Served under the ad type 2 name, reusing the body of the type 4 fixture.
        serve("config-2-2.json", fixture("config-2-4.json"));
        AdConfigAnalysis.getInstance().syncAggregationConfig(2, null, callback());
        await(answers, "complete");
        ConfigProcessor processor = AdConfigAnalysis.getInstance().getConfigProcessor(2, null);
        Object good = processor.getGlobalConfig();

        // an incomplete config neither replaces the processor's nor the kept one
        serve("config-2-2.json", fixture("config-2-4.json").replace("\"serverInfo\"", "\"x\""));
        AdConfigAnalysis.getInstance().syncAggregationConfig(2, null, callback());
        // The incomplete body produces onError(-1, null), and the processor keeps its earlier
        // global config.
        await(answers, "complete", "error -1 null");
        assertEquals(good, processor.getGlobalConfig());
        server.close();

        // Cleared so that a non-null config afterwards must come from the kept copy, since the
        // server is closed.
        processor.setGlobalConfig(null);
        AdConfigAnalysis.getInstance().syncAggregationConfig(2, null, callback());
        // The failed fetch still reports complete, because it falls back to the kept config.
        await(answers, "complete", "error -1 null", "complete");
        assertNotNull(processor.getGlobalConfig());

        // the video ad type has kept nothing
        AdConfigAnalysis.getInstance().syncAggregationConfig(1, null, callback());
        // Ad type 1 has no kept config, so the failed fetch ends in an error.
        await(answers, "complete", "error -1 null", "complete", "error -1 null");
    }

    @Test
    public void adxConfigDecodesReplacesMacrosAndReports() throws Exception {
        serve("config-1-2.json", fixture("config-1-2.json").replace("{server}", server.getUrl()));
        AdConfigAnalysis.getInstance().syncConfig(1, 2, "app-key-t", "inter-1", null, listener());
        await(answers, "finished inter-1");

        AdData.AdInfo info = AdConfigAnalysis.getInstance().getConfigProcessor(2, "inter-1").getAdData().getAdInfos().get(0);
        assertEquals(2, info.getpAdType());
        // After macro replacement the cover URL carries the app key, and the icon URL gets a
        // numeric width.
        assertEquals(server.getUrl() + "cover.png?app=app-key-t", info.getExtraInfo().getImgUrls().get(0));
        assertTrue(info.getBasicInfo().getIconUrl().matches(".*icon\\.png\\?w=[0-9]+"));

        Map<String, String> report = awaitReport();
        assertEquals("01", report.get("eventType"));
        // Ad-exchange configs report ssp type 1 and the block id, unlike aggregation configs.
        assertEquals("1", report.get("sspType"));
        assertEquals("2", report.get("adType"));
        assertEquals("inter-1", report.get("blockId"));
    }

    @Test
    public void adxConfigFallsBackToTheKeptOneOnABadBodyOrADownServer() throws Exception {
        // Native ad type 5, served with the interstitial fixture's body.
        serve("config-1-5.json", fixture("config-1-2.json"));
        AdConfigAnalysis.getInstance().syncConfig(1, 5, "k", "A", null, listener());
        await(answers, "finished A");

        serve("config-1-5.json", "<html>busy</html>");
        // Cleared so that the size check below shows the kept config was restored after the bad
        // body.
        AdConfigAnalysis.getInstance().getConfigProcessor(5, "A").setAdData(null);
        AdConfigAnalysis.getInstance().syncConfig(1, 5, "k", "A", null, listener());
        await(answers, "finished A", "finished A");
        assertEquals(1, AdConfigAnalysis.getInstance().getConfigProcessor(5, "A").getAdData().getAdInfos().size());

        // native configs are kept per block: block B has none, so its listener hears nothing
        server.close();
        AdConfigAnalysis.getInstance().syncConfig(1, 5, "k", "B", null, listener());
        AdConfigAnalysis.getInstance().syncConfig(1, 5, "k", "A", null, listener());
        // All three answers are for A: B was requested first but added nothing.
        await(answers, "finished A", "finished A", "finished A");
    }

    @Test
    public void processorsExistForAdTypesOneTwoFourAndFiveOnly() {
        AdConfigAnalysis analysis = AdConfigAnalysis.getInstance();
        assertTrue(analysis.getConfigProcessor(1, "b") instanceof VideoConfigManager);
        assertTrue(analysis.getConfigProcessor(2, "b") instanceof InterstitialConfigManager);
        assertTrue(analysis.getConfigProcessor(4, "b") instanceof SplashConfigManager);
        assertTrue(analysis.getConfigProcessor(5, "b") instanceof NativeConfigManager);
        // Ad type 3 has no processor.
        assertNull(analysis.getConfigProcessor(3, "b"));
    }

    private RequestCallback callback() {
        return new RequestCallback() {
            @Override
            public void onComplete(Object... any) {
                answers.add("complete");
            }

            @Override
            public void onError(int errorCode, String msg) {
                answers.add("error " + errorCode + " " + msg);
            }
        };
    }

    private AdConfigRequestListener listener() {
        return new AdConfigRequestListener() {
            @Override
            public void onFinished(String blockId) {
                answers.add("finished " + blockId);
            }
        };
    }

    private void serve(String name, String body) throws Exception {
        // The body is stored under the file name that the request for it fetches.
        Files.write(new File(folder.getRoot(), name).toPath(), body.getBytes("UTF-8"));
    }

    private static String fixture(String name) {
        InputStream in = AdConfigAnalysisTest.class.getResourceAsStream("/config/" + name);
        return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
    }

    private Map<String, String> awaitReport() throws Exception {
        return poll(new Callable<Map<String, String>>() {
            @Override
            public Map<String, String> call() {
                // Returns null until the first report arrives, which keeps poll waiting.
                return server.getReports().isEmpty() ? null : server.getReports().get(0);
            }
        });
    }

    private void await(final List<String> list, final String... expected) throws Exception {
        poll(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Returning null instead of false keeps poll looping; poll stops only on a
                // non-null value or on timeout.
                return list.size() >= expected.length ? Boolean.TRUE : null;
            }
        });
        // The pause and the final idle let any extra late answers arrive, so the exact comparison
        // also catches answers beyond those expected.
        Thread.sleep(50);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(java.util.Arrays.asList(expected), list);
    }

    private static <T> T poll(Callable<T> condition) throws Exception {
        // Calls the condition until it returns non-null, idling the main looper every 10 ms. After
        // ten seconds it returns the last value seen, which may be null, and the callers'
        // assertions then fail.
        long end = System.currentTimeMillis() + 10000;
        T value;
        while ((value = condition.call()) == null && System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return value;
    }
}
