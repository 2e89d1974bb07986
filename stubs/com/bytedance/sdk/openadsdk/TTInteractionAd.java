// Stand-in for the Toutiao ad SDK's interstitial ad: a plain Dialog where a tap on its view is a click
// and dismissing it is a close.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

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
        Dialog dialog = new Dialog(activity);
        TextView view = new TextView(activity);
        view.setText("Ad " + mCodeId);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onAdClicked();
                }
                if (mDownloadListener != null) {
                    mDownloadListener.onDownloadStarted(mCodeId);
                }
            }
        });
        dialog.setContentView(view);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                if (mListener != null) {
                    mListener.onAdShow();
                }
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (mListener != null) {
                    mListener.onAdDismiss();
                }
            }
        });
        dialog.show();
    }
}
