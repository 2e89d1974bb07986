// Stand-in for the Adview ad SDK: an interstitial ad for an app key and a position id, shown as a plain Dialog; every
// answer comes on the main thread.
package com.kuaiyou;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.kuaiyou.interfaces.OnAdViewListener;

import standin.AdDialog;

public class AdInstlBIDView {

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final String mAppKey;
    private final String mPosId;
    private boolean mLoaded;
    private OnAdViewListener mListener;

    public AdInstlBIDView(Context context, String appKey, String posId) {
        mAppKey = appKey;
        mPosId = posId;
    }

    public void setOnAdInstlListener(OnAdViewListener listener) {
        mListener = listener;
    }

    public void loadAd() {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(mAppKey) || TextUtils.isEmpty(mPosId)) {
                    mListener.onAdRecieveFailed(null, "app key or position id is empty");
                } else {
                    mLoaded = true;
                    mListener.onAdRecieved(null);
                }
            }
        });
    }

    /** Shows the loaded ad; without one, nothing is shown. */
    public void showAd(final Activity activity) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mLoaded) {
                    return;
                }
                mLoaded = false;
                AdDialog ad = new AdDialog(activity, "Ad " + mPosId, 0, new AdDialog.Events() {
                    @Override
                    public void onClick(View view) {
                        mListener.onAdClicked(view);
                    }

                    @Override
                    public void onClose(View view, boolean playedToEnd) {
                        mListener.onAdClosedAd(view);
                    }
                });
                mListener.onAdDisplayed(ad.getView());
            }
        });
    }

    /** Takes the ad's view out of the layout that holds it. */
    public void removeView(View view) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
