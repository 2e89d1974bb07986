/*
 * Runs the Kingsoft and CentrixLink video adapters end to end under Robolectric, with an ad server
 * built on a temporary folder. Before each test the static sInstance of both SDK classes is
 * cleared, so neither SDK stays initialized or holds an ad between tests. A proxy
 * VideoEventListener records every callback, with its second argument when it has one, into one
 * ordered list, and the reports with ad type "1" are read back through AdapterTests.reportsOf. The
 * tests cover full plays, taps, pause and resume, destroy while showing, and failures from missing
 * keys.
 */
package com.valretix.platform.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.centrixlink.SDK.Centrixlink;
import com.ksc.ad.sdk.KsyunAdSdk;
import com.valretix.ValretixAds;
import com.valretix.ValretixAdsConfig;
import com.valretix.listener.VideoEventListener;
import com.valretix.platform.AdapterTests;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class VideoAdaptersTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final List<String> events = new ArrayList<>();
    private final VideoEventListener listener = (VideoEventListener) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[]{VideoEventListener.class}, (proxy, method, a) -> {
                // The second argument becomes the suffix, for example "onVideoStarted:Kingsoft" or
                // "onVideoFinished:true".
                events.add(method.getName() + (a.length > 1 ? ":" + a[1] : ""));
                return null;
            });
    private StandInAdServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        ValretixAds.initialize(RuntimeEnvironment.getApplication(), "app-key");
        server = new StandInAdServer(folder.getRoot(), 0);
        ValretixAdsConfig.SERVER_URL = server.getUrl();
        // Both SDK classes keep their singleton in a field named sInstance, so one loop resets
        // both.
        for (Class<?> sdk : new Class<?>[]{KsyunAdSdk.class, Centrixlink.class}) {
            Field instance = sdk.getDeclaredField("sInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.close();
    }

    @Test
    public void kingsoftPreloadShowTapAndPlayToTheEnd() throws Exception {
        KingsoftVideo video = new KingsoftVideo();
        video.preload(activity, "ks-app", "our-1", "ks-slot", listener);
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("onAdLoaded"), events);
        // Status 2 once onAdLoaded has fired.
        assertEquals(2, video.getStatusCode());
        video.show(activity, "", "our-1");
        // the SDK shows its own slot id
        ShadowLooper.idleMainLooper();
        assertEquals("Video ks-slot", ((TextView) ((ViewGroup) ShadowDialog.getLatestDialog()
                .findViewById(android.R.id.content)).getChildAt(0)).getText().toString());
        // Five seconds of play reach the end, so onVideoFinished reports true.
        AdapterTests.tapPlayAndClose(5);
        assertEquals(Arrays.asList("onAdLoaded", "onVideoStarted:Kingsoft", "onVideoClicked", "onVideoFinished:true"), events);
        assertEquals(Arrays.asList("03", "04", "14", "05", "06", "08", "07"), AdapterTests.reportsOf(server, "Kingsoft", "1", 7));
    }

    @Test
    public void kingsoftPauseResumeAndDestroyReachTheSdk() {
        KingsoftVideo video = new KingsoftVideo();
        video.preload(activity, "ks-app", "ks-slot", "ks-block", listener);
        ShadowLooper.idleMainLooper();
        video.show(activity, "", "our-1");
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // The 10 s spent paused do not count as play: 2 s before and 2 s after make 4 s, short of
        // the 5 s that finished the video in the first test.
        video.onPause();
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        video.onResume();
        // 2 s + 2 s played: not to the end
        AdapterTests.tapPlayAndClose(2);
        video.preload(activity, "ks-app", "ks-slot", "ks-block", listener);
        ShadowLooper.idleMainLooper();
        video.show(activity, "", "our-1");
        ShadowLooper.idleMainLooper();
        // Destroy while the second ad shows closes the dialog and still fires
        // onVideoFinished:false; there is no tap this time.
        video.onDestroy();
        ShadowLooper.idleMainLooper();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(Arrays.asList("onAdLoaded", "onVideoStarted:Kingsoft", "onVideoClicked", "onVideoFinished:false",
                "onAdLoaded", "onVideoStarted:Kingsoft", "onVideoFinished:false"), events);
    }

    @Test
    public void kingsoftInitsOnceAndFailsOnAnEmptyAppKey() {
        KingsoftVideo video = new KingsoftVideo();
        video.preload(activity, "ks-app", "ks-slot", "ks-block", listener);
        ShadowLooper.idleMainLooper();
        // the SDK is up and holds an ad: the next preload answers at once, without init or load
        video.preload(activity, "ks-app", "ks-slot", "ks-block", listener);
        assertEquals(Arrays.asList("onAdLoaded", "onAdLoaded"), events);

        KingsoftVideo noKey = new KingsoftVideo();
        noKey.preload(activity, "", "ks-slot", "ks-block", listener);
        // With an empty app key the failure comes at once, before any idle, as the third event,
        // and the status goes to 4.
        assertEquals("onAdLoadFailed:THIRD_PARTY_APP_INFO_ERROR", events.get(2));
        assertEquals(4, noKey.getStatusCode());
    }

    @Test
    public void centrixLinkPreloadShowTapAndPlayToTheEnd() throws Exception {
        CentrixLinkVideo video = new CentrixLinkVideo();
        // The fourth argument is the key; without it, as the next test shows, the play fails.
        video.preload(activity, "cl-app", "", "cl-secret", listener);
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("onAdLoaded"), events);
        assertEquals(2, video.getStatusCode());
        video.show(activity, "", "our-1");
        AdapterTests.tapPlayAndClose(5);
        // after the close the SDK loads the next video
        assertEquals(Arrays.asList("onAdLoaded", "onVideoStarted:CentrixLink", "onVideoClicked", "onVideoFinished:true",
                "onAdLoaded"), events);
        // The load after the close adds an "04" after "07", which makes eight reports.
        assertEquals(Arrays.asList("03", "04", "14", "05", "06", "08", "07", "04"), AdapterTests.reportsOf(server, "CentrixLink", "1", 8));
    }

    @Test
    public void centrixLinkFailsToPlayWithoutAKeyAndHearsNothingAfterDestroyUntilPreloadedAgain() throws Exception {
        CentrixLinkVideo noSecret = new CentrixLinkVideo();
        noSecret.preload(activity, "cl-app", "", "", listener);
        ShadowLooper.idleMainLooper();
        // Without the key the preload ends at status 3 with no onAdLoaded, and the show then fires
        // only onPlayFailed.
        assertEquals(3, noSecret.getStatusCode());
        noSecret.show(activity, "", "our-1");
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("onPlayFailed"), events);
        noSecret.onDestroy();

        CentrixLinkVideo video = new CentrixLinkVideo();
        video.preload(activity, "cl-app", "", "cl-secret", listener);
        // Destroy right after preload, before the looper runs, drops the pending load, so no
        // onAdLoaded follows.
        video.onDestroy();
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("onPlayFailed"), events);

        // A new preload on the destroyed adapter loads again and brings its callbacks back.
        video.preload(activity, "cl-app", "", "cl-secret", listener);
        ShadowLooper.idleMainLooper();
        video.show(activity, "", "our-1");
        AdapterTests.tapPlayAndClose(5);
        assertEquals(Arrays.asList("onPlayFailed", "onAdLoaded", "onVideoStarted:CentrixLink", "onVideoClicked",
                "onVideoFinished:true", "onAdLoaded"), events);

        // the screen goes while the video shows; the SDK still tells the close with Back
        events.clear();
        video.show(activity, "", "our-2");
        ShadowLooper.idleMainLooper();
        video.onDestroy();
        ShadowDialog.getLatestDialog().onBackPressed();
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("onVideoStarted:CentrixLink", "onVideoFinished:false"), events);
        // Fourteen reports by now; the last three, from this show ended by Back, are "14", "05",
        // "07", without the "06" and "08" that the full plays sent between "05" and "07".
        assertEquals(Arrays.asList("14", "05", "07"), AdapterTests.reportsOf(server, "CentrixLink", "1", 14).subList(11, 14));
    }
}
