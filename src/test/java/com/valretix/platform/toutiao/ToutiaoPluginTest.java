/*
 * Tests ToutiaoPlugin's init, loads and shows for each ad type, with the static instance cleared
 * before each test so getInstance builds a fresh plugin. Listeners come from one proxy that
 * records every call's name in order and its arguments by name, so a single list shows how calls
 * from the load, show and download listeners interleave. The load helper runs one load and hands
 * back the ad object that its load callback passed, which the show methods then take. Results
 * appear only after idling the main looper, and timed callbacks need the looper moved ahead by
 * seconds.
 */
package com.valretix.platform.toutiao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.valretix.ValretixAds;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ToutiaoPluginTest {
    private final List<String> events = new ArrayList<>();
    /**
     * Keyed by method name, so a callback that fires twice keeps only its last arguments.
     */
    private final Map<String, Object[]> args = new HashMap<>();
    private ToutiaoPlugin plugin;

    @Before
    public void setUp() throws Exception {
        ValretixAds.initialize(RuntimeEnvironment.getApplication(), "app-key");
        Field instance = ToutiaoPlugin.class.getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        instance.set(null, null);
        plugin = ToutiaoPlugin.getInstance();
    }

    /** A listener of the given type that records each call's name and arguments. */
    private <T> T recorder(Class<T> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, a) -> {
            events.add(method.getName());
            args.put(method.getName(), a);
            return null;
        }));
    }

    private Object load(int adType, Class<? extends AdLoadListener> listenerType, String callback) {
        // The reward name and amount set here come back in onRewardVerify in the video part of the
        // show test.
        plugin.loadAd(RuntimeEnvironment.getApplication(), adType, new AdSlotBuilder().setCodeId("tt-1")
                .setImageAcceptedSize(1080, 1920).setRewardName("coin").setRewardAmount(3), recorder(listenerType));
        ShadowLooper.idleMainLooper();
        // The first argument of the load callback is the loaded ad; if that callback never fired,
        // args.get gives null and this line throws a NullPointerException.
        return args.get(callback)[0];
    }

    private static View dialogView() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The shown ad is the first child of the latest dialog's content view.
        return ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void initThenEachLoadReachesItsListener() {
        assertTrue(plugin.initSDK(RuntimeEnvironment.getApplication(), "tt-app", "App"));
        AdSlotBuilder slot = new AdSlotBuilder().setCodeId("tt-1").setImageAcceptedSize(640, 320).setAdCount(2);
        plugin.loadAd(RuntimeEnvironment.getApplication(), ToutiaoPlugin.AD_TYPE_VIDEO, slot, recorder(AdLoadListener.VideoAdLoadListener.class));
        plugin.loadAd(RuntimeEnvironment.getApplication(), ToutiaoPlugin.AD_TYPE_INTERSTITIAL, slot, recorder(AdLoadListener.InterstitialAdLoadListener.class));
        plugin.loadAd(RuntimeEnvironment.getApplication(), ToutiaoPlugin.AD_TYPE_SPLASH, slot, recorder(AdLoadListener.SplashAdLoadListener.class));
        plugin.loadAd(RuntimeEnvironment.getApplication(), ToutiaoPlugin.AD_TYPE_FEED, slot, recorder(AdLoadListener.FeedAdLoadListener.class));
        // A splash can also load with a timeout, 3000 here, and it reaches the same
        // onSplashAdLoad.
        plugin.loadSplashWithTimeOut(RuntimeEnvironment.getApplication(), slot, recorder(AdLoadListener.SplashAdLoadListener.class), 3000);
        ShadowLooper.idleMainLooper();

        // One idle delivers all five loads in call order; only the video load has a second
        // callback, onRewardVideoCached.
        assertEquals(Arrays.asList("onRewardVideoAdLoad", "onRewardVideoCached", "onInteractionAdLoad",
                "onSplashAdLoad", "onFeedAdLoad", "onSplashAdLoad"), events);
        // setAdCount(2) gives the feed callback a list of two ads.
        assertEquals(2, ((List<?>) args.get("onFeedAdLoad")[0]).size());
    }

    @Test
    public void eachShowReachesItsShowingListenerAndTheDownloadListenerHearsATap() {
        plugin.initSDK(RuntimeEnvironment.getApplication(), "tt-app", "App");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Object interstitial = load(ToutiaoPlugin.AD_TYPE_INTERSTITIAL, AdLoadListener.InterstitialAdLoadListener.class, "onInteractionAdLoad");
        Object splash = load(ToutiaoPlugin.AD_TYPE_SPLASH, AdLoadListener.SplashAdLoadListener.class, "onSplashAdLoad");
        Object video = load(ToutiaoPlugin.AD_TYPE_VIDEO, AdLoadListener.VideoAdLoadListener.class, "onRewardVideoAdLoad");
        events.clear();

        // Set before the show, the download listener writes to the same event list as the showing
        // listener, so the tap yields onAdClicked then onDownloadStarted.
        plugin.setDownloadListener(interstitial, ToutiaoPlugin.AD_TYPE_INTERSTITIAL, recorder(DownloadListener.class));
        plugin.showInterstitialAd(activity, interstitial, recorder(AdShowingListener.InterstitialShowingAdListener.class));
        ShadowLooper.idleMainLooper();
        dialogView().performClick();
        ShadowDialog.getLatestDialog().dismiss();
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("onAdShow", "onAdClicked", "onDownloadStarted", "onAdDismiss"), events);
        // onDownloadStarted carries the slot's code id, "tt-1".
        assertEquals("tt-1", args.get("onDownloadStarted")[0]);

        events.clear();
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        plugin.showSplashAd(splash, container, recorder(AdShowingListener.SplashShowingListener.class));
        // showSplashAd adds the splash view at once, so it can be clicked without idling first;
        // moving the looper 3 s ahead brings onAdTimeOver.
        container.getChildAt(0).performClick();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(Arrays.asList("onAdShow", "onAdClicked", "onAdTimeOver"), events);

        events.clear();
        plugin.showVideoAd(activity, video, recorder(AdShowingListener.VideoShowingListener.class));
        ShadowLooper.idleMainLooper();
        dialogView().performClick();
        // The tap hits the video bar; 5 s of play reach the end, which fires onVideoComplete and
        // then onRewardVerify before the close.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        ShadowDialog.getLatestDialog().dismiss();
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("onAdShow", "onAdVideoBarClick", "onVideoComplete", "onRewardVerify", "onAdClose"), events);
        // onRewardVerify gets true, then the amount 3 and the name "coin" set in load().
        assertEquals(Arrays.asList(true, 3, "coin"), Arrays.asList(args.get("onRewardVerify")));
    }

    @Test
    public void initIsOnceOnlyAndBadArgumentsLoadNothing() {
        assertFalse(plugin.initSDK(RuntimeEnvironment.getApplication(), "", "App"));
        // An empty app id fails the init and leaves the plugin uninitialized; the feed load that
        // follows fires nothing.
        assertFalse(plugin.isInit());
        plugin.loadAd(RuntimeEnvironment.getApplication(), ToutiaoPlugin.AD_TYPE_FEED,
                new AdSlotBuilder().setCodeId("tt-1").setImageAcceptedSize(640, 320), recorder(AdLoadListener.FeedAdLoadListener.class));

        assertTrue(plugin.initSDK(RuntimeEnvironment.getApplication(), "tt-app", "App"));
        // once initialized, a second call applies nothing (an empty app id would fail)
        assertTrue(plugin.initSDK(RuntimeEnvironment.getApplication(), "", "App"));
        // Each of these loads lacks one thing: the code id, a nonzero height, or a known ad type
        // (9); none reaches its listener.
        plugin.loadAd(RuntimeEnvironment.getApplication(), ToutiaoPlugin.AD_TYPE_FEED,
                new AdSlotBuilder().setImageAcceptedSize(640, 320), recorder(AdLoadListener.FeedAdLoadListener.class));
        plugin.loadAd(RuntimeEnvironment.getApplication(), ToutiaoPlugin.AD_TYPE_FEED,
                new AdSlotBuilder().setCodeId("tt-1").setImageAcceptedSize(640, 0), recorder(AdLoadListener.FeedAdLoadListener.class));
        plugin.loadAd(RuntimeEnvironment.getApplication(), 9,
                new AdSlotBuilder().setCodeId("tt-1").setImageAcceptedSize(640, 320), recorder(AdLoadListener.FeedAdLoadListener.class));
        ShadowLooper.idleMainLooper();
        // The empty list also shows that the load made before init fired nothing.
        assertEquals(new ArrayList<String>(), events);
    }
}
