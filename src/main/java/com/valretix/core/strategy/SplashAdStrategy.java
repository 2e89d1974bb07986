/*
 * Singleton that creates a com.valretix.ValretixSplashAd and ties it to the host Activity's
 * lifecycle through application-wide callbacks. Each init call registers one callback object,
 * which filters events by identity to its Activity. On destroy, that callback both destroys the ad
 * and unregisters itself. The returned SplashStrategy is whatever the ad object supplies.
 */
package com.valretix.core.strategy;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.view.ViewGroup;

import com.valretix.IValretixAdsListener;
import com.valretix.ValretixSplashAd;

/**
 * 为 core.ValretixSplashAd 运行开屏广告：由 com.valretix.ValretixSplashAd 完成，
 * 并把该 Activity 的 pause / resume / destroy 交给它；返回该广告的策略
 */
public final class SplashAdStrategy {

    private static final SplashAdStrategy INSTANCE = new SplashAdStrategy();

    private SplashAdStrategy() {
    }

    public static SplashAdStrategy get() {
        return INSTANCE;
    }

    public SplashStrategy init(final Activity activity, ViewGroup container, String ourBlockId, IValretixAdsListener listener) {
        final ValretixSplashAd splashAd = new ValretixSplashAd(activity, container, ourBlockId, listener);
        // Registered on the Application, so the callback and the ad it holds stay reachable until
        // this Activity is destroyed.
        activity.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity a) {
                if (a == activity) {
                    splashAd.onResume();
                }
            }

            @Override
            public void onActivityPaused(Activity a) {
                if (a == activity) {
                    splashAd.onPause();
                }
            }

            @Override
            public void onActivityDestroyed(Activity a) {
                if (a == activity) {
                    splashAd.onDestroy();
                    // Unregistering here ends the callback once its one Activity is gone; calling
                    // init again on the same Activity adds a second callback.
                    activity.getApplication().unregisterActivityLifecycleCallbacks(this);
                }
            }

            @Override
            public void onActivityCreated(Activity a, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity a) {
            }

            @Override
            public void onActivityStopped(Activity a) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity a, Bundle outState) {
            }
        });
        return splashAd.getSplashStrategy();
    }
}
