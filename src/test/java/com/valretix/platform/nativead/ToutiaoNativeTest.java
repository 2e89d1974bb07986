/*
 * Checks ToutiaoNative's preload and show against an ad server built on a temporary folder, with
 * the ToutiaoPlugin singleton cleared before each test. The proxy listener records each callback
 * with its first argument and, when adView is set, calls show from inside onCacheReady. One test
 * follows that path through to a click on the app's view; the other walks the status codes that
 * decide whether a preload starts a load.
 */
package com.valretix.platform.nativead;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.FrameLayout;

import com.valretix.ValretixAds;
import com.valretix.ValretixAdsConfig;
import com.valretix.adutil.parser.NativeAdBeanPro;
import com.valretix.listener.InterstitialAdEventListener;
import com.valretix.platform.AdapterTests;
import com.valretix.platform.toutiao.ToutiaoPlugin;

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
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ToutiaoNativeTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private StandInAdServer server;
    private final List<String> events = new ArrayList<>();
    private Activity activity;
    private FrameLayout adView;
    private final ToutiaoNative toutiaoNative = new ToutiaoNative();
    private final InterstitialAdEventListener listener = (InterstitialAdEventListener) Proxy.newProxyInstance(
            InterstitialAdEventListener.class.getClassLoader(), new Class<?>[]{InterstitialAdEventListener.class},
            (proxy, method, args) -> {
                // The first argument is the id given as the fifth preload argument, for example
                // "native-1".
                events.add(method.getName() + " " + args[0]);
                // Only the first test sets adView; in the second, onCacheReady only records, so
                // the ad stays cached until show is called by hand.
                if (adView != null && method.getName().equals("onCacheReady")) {
                    toutiaoNative.show(activity, new NativeAdBeanPro(), adView);
                }
                return null;
            });

    @Before
    public void setUp() throws Exception {
        ValretixAds.initialize(RuntimeEnvironment.getApplication(), "app-key");
        // Clearing the static instance makes the plugin be created afresh, so the SDK state of one
        // test does not reach the next.
        Field instance = ToutiaoPlugin.class.getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        instance.set(null, null);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        server = new StandInAdServer(folder.getRoot(), 0);
        ValretixAdsConfig.SERVER_URL = server.getUrl();
    }

    @After
    public void tearDown() {
        server.close();
    }

    @Test
    public void showFromOnCacheReadyMakesTheAppsViewClickable() throws Exception {
        adView = new FrameLayout(activity);
        activity.setContentView(adView);
        toutiaoNative.preload(activity, "tt-app", "tt-native-1", null, "native-1", listener);
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("onCacheReady native-1"), events);
        // Status is 3, not 2, because show already ran inside onCacheReady during the looper work
        // of the preload.
        assertEquals(3, toutiaoNative.getStatusCode("native-1"));
        // the load is reported as a load, not as an impression
        assertEquals(Arrays.asList("04"), AdapterTests.reportsOf(server, "Toutiao", "4", 1));

        adView.performClick();
        // The click on the app's own view is handled by the ad, whose toast text contains the
        // block id tt-native-1.
        assertEquals("广告Ad 1 of tt-native-1被点击", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void statusCodesGateThePreloads() {
        toutiaoNative.preload(activity, "tt-app", "", null, "native-1", listener);
        // An empty block id is refused at once: status stays 0 and no callback fires, which is why
        // the event list below starts with onAdFailed.
        assertEquals(0, toutiaoNative.getStatusCode("native-1"));

        // a block id the SDK refuses fails the load; status 4 lets the next preload try again
        toutiaoNative.preload(activity, "tt-app", " ", null, "native-1", listener);
        ShadowLooper.idleMainLooper();
        assertEquals(4, toutiaoNative.getStatusCode("native-1"));

        // a preload while loading (1) or once cached (2) starts nothing
        toutiaoNative.preload(activity, "tt-app", "tt-native-1", null, "native-1", listener);
        // Status 1 is set before the looper runs, so the repeat preload on the next line starts
        // nothing.
        assertEquals(1, toutiaoNative.getStatusCode("native-1"));
        toutiaoNative.preload(activity, "tt-app", "tt-native-1", null, "native-1", listener);
        ShadowLooper.idleMainLooper();
        toutiaoNative.preload(activity, "tt-app", "tt-native-1", null, "native-1", listener);
        ShadowLooper.idleMainLooper();
        // Three preloads with a good block id gave a single onCacheReady.
        assertEquals(Arrays.asList("onAdFailed native-1", "onCacheReady native-1"), events);
        assertEquals(2, toutiaoNative.getStatusCode("native-1"));

        // once shown (3), the next preload loads a new ad
        toutiaoNative.show(activity, new NativeAdBeanPro(), new FrameLayout(activity));
        toutiaoNative.preload(activity, "tt-app", "tt-native-1", null, "native-1", listener);
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("onAdFailed native-1", "onCacheReady native-1", "onCacheReady native-1"), events);
    }
}
