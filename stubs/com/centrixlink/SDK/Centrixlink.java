// Stand-in for the Centrixlink ad SDK: a splash ad is a plain view placed in the app's container;
// a video ad is a plain Dialog (see playAD).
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.AdDialog;

public class Centrixlink {

    /** How long a splash ad stays on screen, in ms. */
    public static final long SPLASH_DISPLAY_MS = 3000L;

    private static Centrixlink sInstance;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private String mAppId;
    private String mAppKey;
    private final List<CentrixlinkVideoADListener> mVideoListeners = new ArrayList<>();
    private boolean mVideoPlayable;
    private Object mDebugCallBack;

    public static synchronized Centrixlink sharedInstance() {
        if (sInstance == null) {
            sInstance = new Centrixlink();
        }
        return sInstance;
    }

    public void startWithAppID(Context context, String appId, String appKey) {
        mAppId = appId;
        mAppKey = appKey;
        loadVideoAD();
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

    /** Loads a video ad, answered on the main thread: playable only when started with an app id and key. */
    private void loadVideoAD() {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                mVideoPlayable = !TextUtils.isEmpty(mAppId) && !TextUtils.isEmpty(mAppKey);
                for (CentrixlinkVideoADListener listener : new ArrayList<>(mVideoListeners)) {
                    listener.centrixLinkAdPlayability(mVideoPlayable);
                }
            }
        });
    }

    public void addEventListeners(CentrixlinkVideoADListener listener) {
        mVideoListeners.add(listener);
    }

    public void removeEventListeners(CentrixlinkVideoADListener listener) {
        mVideoListeners.remove(listener);
    }

    public void setDebugCallBack(Object callBack) {
        mDebugCallBack = callBack;
    }

    public boolean isAdPlayable() {
        return mVideoPlayable;
    }

    /**
     * Plays the loaded video ad as a plain Dialog on the main thread; after its close the next one is loaded.
     */
    public void playAD(final Activity activity) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                final Map<String, Object> info = new HashMap<>();
                info.put("appID", mAppId);
                final List<CentrixlinkVideoADListener> listeners = new ArrayList<>(mVideoListeners);
                if (!mVideoPlayable) {
                    info.put("error", "no video ad is playable");
                    for (CentrixlinkVideoADListener listener : listeners) {
                        listener.centrixLinkVideoADShowFail(info);
                    }
                    return;
                }
                mVideoPlayable = false;
                for (CentrixlinkVideoADListener listener : listeners) {
                    listener.centrixLinkVideoADWillShow(info);
                }
                new AdDialog(activity, "Video " + mAppId, AdDialog.VIDEO_MS, new AdDialog.Events() {
                    @Override
                    public void onClick(View view) {
                        for (CentrixlinkVideoADListener listener : listeners) {
                            listener.centrixLinkVideoADAction(info);
                        }
                    }

                    @Override
                    public void onClose(View view, boolean playedToEnd) {
                        Map<String, Object> closed = new HashMap<>(info);
                        closed.put("playFinished", playedToEnd);
                        for (CentrixlinkVideoADListener listener : listeners) {
                            listener.centrixLinkVideoADClose(closed);
                        }
                        loadVideoAD();
                    }
                });
                for (CentrixlinkVideoADListener listener : listeners) {
                    listener.centrixLinkVideoADDidShow(info);
                }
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
