/*
 * Drives AdMobPlugin under Robolectric: each test clears the plugin's static singleton, builds a
 * started Activity and records the AdListener callbacks in order in one list. Loads and shows
 * finish only when the main looper is idled, so each check comes after an idle.
 */
package com.valretix.platform.admob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AdMobPluginTest {
    private final List<String> events = new ArrayList<>();
    private final AdListener listener = new AdListener() {
        @Override
        public void onAdLoaded() {
            events.add("loaded");
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            events.add("failed");
        }

        @Override
        public void onAdOpened() {
            events.add("opened");
        }

        @Override
        public void onAdClicked() {
            events.add("clicked");
        }

        @Override
        public void onAdClosed() {
            events.add("closed");
        }
    };
    private AdMobPlugin plugin;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // Nulling the private static singleton makes get() build a new plugin, so no ad unit or
        // init state carries from one test into the next.
        Field instance = AdMobPlugin.class.getDeclaredField("mSingletonPlugin");
        instance.setAccessible(true);
        instance.set(null, null);
        plugin = AdMobPlugin.get();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void initNewLoadShowTapClose() {
        assertTrue(plugin.init(activity, "admob-app"));
        assertTrue(plugin.isSdkReady());
        assertTrue(plugin.newInsertAd(activity, "unit-1", listener));
        assertTrue(plugin.loadInsertAd("unit-1"));
        // loadInsertAd only queues the load; the ad turns ready once the main looper runs the
        // queued work.
        assertFalse(plugin.isInsertAdReady("unit-1"));
        ShadowLooper.idleMainLooper();
        assertTrue(plugin.isInsertAdReady("unit-1"));
        assertTrue(plugin.showInsertAd("unit-1"));
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0).performClick();
        dialog.dismiss();
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("loaded", "opened", "clicked", "closed"), events);
    }

    @Test
    public void eachCallRefusesBeforeNewInsertAdAndALoadFailsWithoutAnAppId() {
        plugin.init(activity, "");
        // With no ad created for unit-1 yet, the ready check, load and show all return false and
        // fire no callback.
        assertFalse(plugin.isInsertAdReady("unit-1"));
        assertFalse(plugin.loadInsertAd("unit-1"));
        assertFalse(plugin.showInsertAd("unit-1"));
        plugin.newInsertAd(activity, "unit-1", listener);
        // Once the ad exists the load is accepted, but with the empty app id it fails on the
        // looper: only onAdFailedToLoad fires and the ad never becomes ready.
        assertTrue(plugin.loadInsertAd("unit-1"));
        ShadowLooper.idleMainLooper();
        assertFalse(plugin.isInsertAdReady("unit-1"));
        assertEquals(Arrays.asList("failed"), events);
    }
}
