// Stand-in for the Google Mobile Ads SDK: an interstitial ad for an ad unit id, shown as a plain Dialog; every answer
// comes on the main thread. A load succeeds once MobileAds was started with an app id and the ad unit id is set.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import standin.AdDialog;

public class InterstitialAd {

    public static final int ERROR_CODE_INVALID_REQUEST = 1;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final Context mContext;
    private String mAdUnitId;
    private AdListener mAdListener;
    private boolean mLoaded;

    public InterstitialAd(Context context) {
        mContext = context;
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        mAdListener = adListener;
    }

    public void loadAd(AdRequest request) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (MobileAds.sAppId == null || TextUtils.isEmpty(mAdUnitId)) {
                    mAdListener.onAdFailedToLoad(ERROR_CODE_INVALID_REQUEST);
                } else {
                    mLoaded = true;
                    mAdListener.onAdLoaded();
                }
            }
        });
    }

    public boolean isLoaded() {
        return mLoaded;
    }

    /** Shows the loaded ad; without one, nothing is shown. */
    public void show() {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mLoaded) {
                    return;
                }
                mLoaded = false;
                new AdDialog(mContext, "Ad " + mAdUnitId, 0, new AdDialog.Events() {
                    @Override
                    public void onClick(View view) {
                        mAdListener.onAdClicked();
                    }

                    @Override
                    public void onClose(View view, boolean playedToEnd) {
                        mAdListener.onAdClosed();
                    }
                });
                mAdListener.onAdOpened();
            }
        });
    }
}
