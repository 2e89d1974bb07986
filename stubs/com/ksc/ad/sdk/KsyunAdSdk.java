// Stand-in for the Kingsoft (Ksyun) ad SDK: init with an app key, then one video ad loaded at a time, shown for a
// non-empty slot id as a plain Dialog; every answer comes on the main thread.
package com.ksc.ad.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import java.util.Collections;

import standin.AdDialog;

public class KsyunAdSdk {

    public static final int ERROR_APP_KEY = 1001;
    public static final int ERROR_NOT_INITIALIZED = 1002;
    public static final int ERROR_NO_AD = 1003;

    private static KsyunAdSdk sInstance;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private String mAppKey;
    private String mLoadedAdId;
    private IKsyunAdListener mAdListener;
    private AdDialog mShown;

    public static synchronized KsyunAdSdk getInstance() {
        if (sInstance == null) {
            sInstance = new KsyunAdSdk();
        }
        return sInstance;
    }

    public void init(Context context, final String appKey, KsyunAdSdkConfig config, final IKsyunAdInitResultListener listener) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(appKey)) {
                    mAppKey = null;
                    listener.onFailure(ERROR_APP_KEY, "app key is empty");
                } else {
                    mAppKey = appKey;
                    listener.onSuccess(Collections.singletonMap("appKey", appKey));
                }
            }
        });
    }

    public void setAdListener(IKsyunAdListener listener) {
        mAdListener = listener;
    }

    public void loadAd(final IKsyunAdLoadListener listener) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mAppKey == null) {
                    listener.onAdInfoFailed(ERROR_NOT_INITIALIZED, "the SDK is not initialized");
                    return;
                }
                listener.onAdInfoSuccess();
                mLoadedAdId = mAppKey + "-video";
                listener.onAdLoaded(mLoadedAdId);
            }
        });
    }

    public boolean hasAd(String slotId) {
        return mLoadedAdId != null && !TextUtils.isEmpty(slotId);
    }

    public void showAd(final Activity activity, final String slotId) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!hasAd(slotId)) {
                    mAdListener.onShowFailed(slotId, ERROR_NO_AD, "no ad loaded for " + slotId);
                    return;
                }
                mLoadedAdId = null;
                mShown = new AdDialog(activity, "Video " + slotId, AdDialog.VIDEO_MS, new AdDialog.Events() {
                    @Override
                    public void onClick(View view) {
                        mAdListener.onADClick(slotId);
                    }

                    @Override
                    public void onClose(View view, boolean playedToEnd) {
                        mShown = null;
                        if (playedToEnd) {
                            mAdListener.onADComplete(slotId);
                        }
                        mAdListener.onADClose(slotId);
                    }
                });
                mAdListener.onShowSuccess(slotId);
            }
        });
    }

    /** Pauses a playing video. */
    public void onPause(Activity activity) {
        if (mShown != null) {
            mShown.pause();
        }
    }

    public void onResume(Activity activity) {
        if (mShown != null) {
            mShown.resume();
        }
    }

    /** Closes a shown video. */
    public void onDestroy(Activity activity) {
        if (mShown != null) {
            mShown.dismiss();
        }
    }
}
