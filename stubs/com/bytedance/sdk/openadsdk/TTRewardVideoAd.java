// Stand-in for the Toutiao ad SDK's reward video: a plain Dialog whose video plays for a fixed time; a tap on its
// download bar is a bar click, dismissing it is a close, and playing to the end earns the slot's reward.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

public class TTRewardVideoAd {
    private static final long PLAY_TIME_MS = 5000;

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
                mListener.onRewardVerify(true, mSlot.mRewardAmount, mSlot.mRewardName);
            }
        }
    };

    public void showRewardVideoAd(Activity activity) {
        Dialog dialog = new Dialog(activity);
        TextView view = new TextView(activity);
        view.setText(mShowDownloadBar ? "Video " + mSlot.mCodeId + " - Download" : "Video " + mSlot.mCodeId);
        if (mShowDownloadBar) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onAdVideoBarClick();
                    }
                    if (mDownloadListener != null) {
                        mDownloadListener.onDownloadStarted(mSlot.mCodeId);
                    }
                }
            });
        }
        dialog.setContentView(view);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                if (mListener != null) {
                    mListener.onAdShow();
                }
                mMainHandler.postDelayed(mPlayedToEnd, PLAY_TIME_MS);
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                mMainHandler.removeCallbacks(mPlayedToEnd);
                if (mListener != null) {
                    mListener.onAdClose();
                }
            }
        });
        dialog.show();
    }
}
