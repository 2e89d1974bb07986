// Stand-in for the Lm ad SDK: init with an app key and channel, interstitial ads by place id shown as a plain Dialog;
// every answer comes on the main thread.
package com.lm.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.lm.listener.LmListener;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import standin.AdDialog;

public class LmAdSdk {

    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());
    private static final Map<Integer, LmListener> sListeners = new HashMap<>();
    private static final Set<Integer> sLoaded = new HashSet<>();
    private static String sAppKey;

    /** Succeeds when the app key and the channel are not empty. */
    public static void adSdkInit(Activity activity, final LmListener listener, final String appKey, final String channel) {
        sMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(channel)) {
                    sAppKey = null;
                    listener.onAdInitFailed("app key or channel is empty");
                } else {
                    sAppKey = appKey;
                    listener.onAdInitSucessed("init " + appKey);
                }
            }
        });
    }

    /** Loads an interstitial ad for the place id; onAdInitSucessed tells that it is loaded. */
    public static void adIntervalInit(Activity activity, final int placeId, final LmListener listener) {
        sMainHandler.post(new Runnable() {
            @Override
            public void run() {
                sListeners.put(placeId, listener);
                if (sAppKey == null) {
                    listener.onAdFailed("the SDK is not initialized");
                } else if (placeId <= 0) {
                    listener.onAdFailed("invalid place id " + placeId);
                } else {
                    sLoaded.add(placeId);
                    listener.onAdInitSucessed("loaded " + placeId);
                }
            }
        });
    }

    public static void adIntervalShow(final Activity activity, final int placeId) {
        sMainHandler.post(new Runnable() {
            @Override
            public void run() {
                final LmListener listener = sListeners.get(placeId);
                if (listener == null) {
                    return;
                }
                if (!sLoaded.remove(placeId)) {
                    listener.onAdNoAd("no ad loaded for " + placeId);
                    return;
                }
                new AdDialog(activity, "Ad " + placeId, 0, new AdDialog.Events() {
                    @Override
                    public void onClick(View view) {
                        listener.onAdClick(String.valueOf(placeId));
                    }

                    @Override
                    public void onClose(View view, boolean playedToEnd) {
                        listener.onAdClosed(String.valueOf(placeId));
                    }
                });
                listener.onAdPresent(String.valueOf(placeId));
            }
        });
    }
}
