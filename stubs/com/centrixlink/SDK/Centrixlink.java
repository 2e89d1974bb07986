// Stand-in for the Centrixlink ad SDK: a splash ad is a plain view placed in the app's container.
package com.centrixlink.SDK;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.Collections;
import java.util.Map;

public class Centrixlink {

    /** How long a splash ad stays on screen, in ms. */
    public static final long SPLASH_DISPLAY_MS = 3000L;

    private static Centrixlink sInstance;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private String mAppId;
    private String mAppKey;

    public static synchronized Centrixlink sharedInstance() {
        if (sInstance == null) {
            sInstance = new Centrixlink();
        }
        return sInstance;
    }

    public void startWithAppID(Context context, String appId, String appKey) {
        mAppId = appId;
        mAppKey = appKey;
    }

    /**
     * Answers on the main thread: a failure when the SDK was not started with an app id and key, else
     * the ad view (child 0 is its skip control) in the container until it is skipped or its time is up.
     */
    public void playSplashAD(final Activity activity, final ViewGroup container, final SplashADEventListener listener) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(mAppId) || TextUtils.isEmpty(mAppKey)) {
                    listener.centrixlinkSplashADShowFail(new AD_PlayError("The SDK was not started with an app id and key"));
                    return;
                }
                new SplashView(activity, container, listener);
            }
        });
    }

    private class SplashView extends FrameLayout implements Runnable {

        private final ViewGroup mContainer;
        private final SplashADEventListener mListener;
        private final Map<String, String> mInfo = Collections.singletonMap("appID", mAppId);
        private boolean mEnded;

        SplashView(Activity activity, ViewGroup container, SplashADEventListener listener) {
            super(activity);
            mContainer = container;
            mListener = listener;
            setBackgroundColor(Color.DKGRAY);
            TextView skip = new TextView(activity);
            skip.setText("Skip");
            addView(skip, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
            skip.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    end(true);
                }
            });
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.centrixlinkSplashADAction(mInfo);
                }
            });
            container.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            mListener.centrixlinkSplashADDidShow(mInfo);
            mMainHandler.postDelayed(this, SPLASH_DISPLAY_MS);
        }

        @Override
        public void run() {
            end(false);
        }

        private void end(boolean skipped) {
            if (mEnded) {
                return;
            }
            mEnded = true;
            mMainHandler.removeCallbacks(this);
            mContainer.removeView(this);
            if (skipped) {
                mListener.centrixlinkSplashADSkip(mInfo);
            }
            mListener.centrixlinkSplashADClosed(mInfo);
        }
    }
}
