// Stand-in for the Toutiao ad SDK's splash ad: a plain view where a tap is a click, the skip control a skip,
// and the display time running out ends it.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

public class TTSplashAd {
    private static final long DISPLAY_TIME_MS = 3000;
    /** The interaction type told to the listener: a tap on these ads starts their app's download. */
    private static final int INTERACTION_TYPE_DOWNLOAD = 4;

    public interface AdInteractionListener {
        void onAdShow(View view, int type);

        void onAdClicked(View view, int type);

        void onAdSkip();

        void onAdTimeOver();
    }

    private final Context mContext;
    private final String mCodeId;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private AdInteractionListener mListener;
    private TTAppDownloadListener mDownloadListener;
    private FrameLayout mView;
    private boolean mEnded;

    TTSplashAd(Context context, String codeId) {
        mContext = context;
        mCodeId = codeId;
    }

    public void setSplashInteractionListener(AdInteractionListener listener) {
        mListener = listener;
    }

    public void setDownloadListener(TTAppDownloadListener listener) {
        mDownloadListener = listener;
    }

    private final Runnable mTimeOver = new Runnable() {
        @Override
        public void run() {
            mEnded = true;
            if (mListener != null) {
                mListener.onAdTimeOver();
            }
        }
    };

    public View getSplashView() {
        if (mView != null) {
            return mView;
        }
        mView = new FrameLayout(mContext);
        mView.setBackgroundColor(Color.DKGRAY);
        mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mEnded) {
                    return;
                }
                if (mListener != null) {
                    // The type is always the download type here, while the SDK reports each ad's
                    // own interaction type.
                    mListener.onAdClicked(v, INTERACTION_TYPE_DOWNLOAD);
                }
                if (mDownloadListener != null) {
                    mDownloadListener.onDownloadStarted(mCodeId);
                }
            }
        });
        TextView skip = new TextView(mContext);
        skip.setText("Skip");
        skip.setTextColor(Color.WHITE);
        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mEnded) {
                    return;
                }
                mEnded = true;
                mMainHandler.removeCallbacks(mTimeOver);
                if (mListener != null) {
                    mListener.onAdSkip();
                }
            }
        });
        mView.addView(skip, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        // Shown once it is on the screen; from then on its display time runs.
        mView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                v.removeOnAttachStateChangeListener(this);
                if (mListener != null) {
                    mListener.onAdShow(v, INTERACTION_TYPE_DOWNLOAD);
                }
                mMainHandler.postDelayed(mTimeOver, DISPLAY_TIME_MS);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
        return mView;
    }
}
