// Stand-in for the Toutiao ad SDK's reward video: a plain Dialog whose video plays for a fixed time; a tap on its
// download bar is a bar click, dismissing it is a close, and playing to the end earns the slot's reward.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import standin.AdDialog;

public class TTRewardVideoAd {

    public interface RewardAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName);
    }

    private final AdSlot mSlot;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private RewardAdInteractionListener mListener;
    private TTAppDownloadListener mDownloadListener;
    private boolean mShowDownloadBar;

    TTRewardVideoAd(AdSlot slot) {
        mSlot = slot;
    }

    public void setShowDownLoadBar(boolean show) {
        mShowDownloadBar = show;
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        mListener = listener;
    }

    public void setDownloadListener(TTAppDownloadListener listener) {
        mDownloadListener = listener;
    }

    private final Runnable mPlayedToEnd = new Runnable() {
        @Override
        public void run() {
            if (mListener != null) {
                mListener.onVideoComplete();
                // The reward is always verified here, with the slot's amount and name; in the real
                // SDK, rewardVerify gives the result of a check and can be false.
                mListener.onRewardVerify(true, mSlot.mRewardAmount, mSlot.mRewardName);
            }
        }
    };

    public void showRewardVideoAd(Activity activity) {
        final boolean downloadBar = mShowDownloadBar;
        String text = downloadBar ? "Video " + mSlot.mCodeId + " - Download" : "Video " + mSlot.mCodeId;
        new AdDialog(activity, text, AdDialog.VIDEO_MS, new AdDialog.Events() {
            @Override
            public void onShow(View view) {
                if (mListener != null) {
                    mListener.onAdShow();
                }
                // The video ends after the fixed AdDialog.VIDEO_MS, whatever the ad; in the real
                // SDK, the end comes when the fetched video finishes.
                mMainHandler.postDelayed(mPlayedToEnd, AdDialog.VIDEO_MS);
            }

            /** Only the download bar takes taps. */
            @Override
            public void onClick(View view) {
                if (!downloadBar) {
                    return;
                }
                if (mListener != null) {
                    mListener.onAdVideoBarClick();
                }
                if (mDownloadListener != null) {
                    mDownloadListener.onDownloadStarted(mSlot.mCodeId);
                }
            }

            @Override
            public void onClose(View view, boolean playedToEnd) {
                mMainHandler.removeCallbacks(mPlayedToEnd);
                if (mListener != null) {
                    mListener.onAdClose();
                }
            }
        });
    }
}
