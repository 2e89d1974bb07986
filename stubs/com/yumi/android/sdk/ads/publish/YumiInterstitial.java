// Stand-in for the Yumi ad SDK: an interstitial ad for a slot id, shown as a plain Dialog; every answer comes on the
// main thread. In auto mode, a closed ad is followed by a new request.
package com.yumi.android.sdk.ads.publish;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.yumi.android.sdk.ads.publish.enumbean.LayerErrorCode;
import com.yumi.android.sdk.ads.publish.listener.IYumiInterstititalListener;

import standin.AdDialog;

public class YumiInterstitial {

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final Activity mActivity;
    private final String mSlotId;
    private boolean mAuto;
    private boolean mPrepared;
    private AdDialog mShown;
    private IYumiInterstititalListener mListener;

    public YumiInterstitial(Activity activity, String slotId, boolean auto) {
        mActivity = activity;
        mSlotId = slotId;
        mAuto = auto;
    }

    public void setInterstitialEventListener(IYumiInterstititalListener listener) {
        mListener = listener;
    }

    public void requestYumiInterstitial() {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(mSlotId)) {
                    mListener.onInterstitialPreparedFailed(LayerErrorCode.ERROR_INVALID);
                } else {
                    mPrepared = true;
                    mListener.onInterstitialPrepared();
                }
            }
        });
    }

    /** Shows the prepared ad; without one, nothing is shown. */
    public void showInterstitial(boolean delayed) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mPrepared) {
                    return;
                }
                mPrepared = false;
                mShown = new AdDialog(mActivity, "Ad " + mSlotId, 0, new AdDialog.Events() {
                    @Override
                    public void onClick(View view) {
                        mListener.onInterstitialClicked();
                    }

                    @Override
                    public void onClose(View view, boolean playedToEnd) {
                        mShown = null;
                        mListener.onInterstitialClosed();
                        if (mAuto) {
                            requestYumiInterstitial();
                        }
                    }
                });
                mListener.onInterstitialExposure();
            }
        });
    }

    public void onDestory() {
        mAuto = false;
        if (mShown != null) {
            mShown.dismiss();
        }
    }
}
