// Stand-in for the Toutiao ad SDK's interstitial ad: a plain Dialog where a tap on its view is a click
// and dismissing it is a close.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.view.View;

import standin.AdDialog;

public class TTInteractionAd {

    public interface AdInteractionListener {
        void onAdShow();

        void onAdDismiss();

        void onAdClicked();
    }

    private final String mCodeId;
    private AdInteractionListener mListener;
    private TTAppDownloadListener mDownloadListener;

    TTInteractionAd(String codeId) {
        mCodeId = codeId;
    }

    public void setAdInteractionListener(AdInteractionListener listener) {
        mListener = listener;
    }

    public void setDownloadListener(TTAppDownloadListener listener) {
        mDownloadListener = listener;
    }

    public void showInteractionAd(Activity activity) {
        new AdDialog(activity, "Ad " + mCodeId, 0, new AdDialog.Events() {
            @Override
            public void onShow(View view) {
                if (mListener != null) {
                    mListener.onAdShow();
                }
            }

            @Override
            public void onClick(View view) {
                if (mListener != null) {
                    mListener.onAdClicked();
                }
                // Every tap reports a download start here, unlike the real SDK, which downloads
                // only for ads of the download interaction type.
                if (mDownloadListener != null) {
                    mDownloadListener.onDownloadStarted(mCodeId);
                }
            }

            @Override
            public void onClose(View view, boolean playedToEnd) {
                if (mListener != null) {
                    mListener.onAdDismiss();
                }
            }
        });
    }
}
