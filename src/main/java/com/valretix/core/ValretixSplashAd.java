package com.valretix.core;

import android.app.Activity;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.valretix.IValretixAdsListener;
import com.valretix.ValretixAds;
import com.valretix.ValretixAdsError;
import com.valretix.common.utils.LogUtil;
import com.valretix.core.strategy.SplashAdStrategy;
import com.valretix.core.strategy.SplashMediationStrategy;
import com.valretix.core.strategy.SplashStrategy;
import com.valretix.factory.SplashFactory;
import com.valretix.platform.splash.BaseSplashPlatform;

/**
 * Proxy for the splash ad
 */
public final class ValretixSplashAd {

    /**
     * Tag shared by every log line this proxy writes.
     */
    private static final String TAG = "ValretixAds_ValretixSplashAd";

    private String mOurBlockId;

    private SplashStrategy mSplashStrategy;

    private boolean waitingOnRestart = false;

    /**
     * Arguments are checked before any work, so a bad call throws without touching the strategy or
     * the listener.
     */
    public ValretixSplashAd(final Activity activity, final ViewGroup container, String ourBlockId, final IValretixAdsListener listener) {
        LogUtil.i(TAG, "----------ValretixSplash init----------");

        if (activity == null) {
            throw new IllegalArgumentException("SplashAd argument activity can not be null.");
        }
        if (container == null) {
            throw new IllegalArgumentException("SplashAd argument container can not be null.");
        }
        if (TextUtils.isEmpty(ourBlockId)) {
            throw new IllegalArgumentException("SplashAd argument ourBlockId can not be empty.");
        }
        mOurBlockId = ourBlockId;

        // When the SDK is not ready, the failure reaches the listener from inside this
        // constructor. With a null listener it is only logged.
        if (ValretixAds.isSdkReady()) {
            mSplashStrategy = SplashAdStrategy.get().init(activity, container, ourBlockId, listener);
        } else {
            LogUtil.w(TAG, "ValretixAds(SDK) is not initialized.");

            // Post error message to app layer.
            if (listener != null) {
                listener.onAdsFailure(ourBlockId, ValretixAdsError.INITIALIZE_FAILED, "ValretixAds(SDK) is not initialized.");
            }
        }
    }

    /**
     * Returns "" unless the strategy is a SplashMediationStrategy.
     */
    public String getPlatformName() {
        String results = "";
        if (mSplashStrategy instanceof SplashMediationStrategy) {
            results = ((SplashMediationStrategy)mSplashStrategy).getPlatformName();
        }
        return results;
    }

    /**
     * When the Splash should be destroyed, this function WILL be called.
     */
    @Deprecated
    public void onDestroy() {
        if (mSplashStrategy instanceof SplashMediationStrategy) {
            // The platform is looked up by name on every call, so a name with no registered
            // platform does nothing.
            BaseSplashPlatform platform = SplashFactory.getPlatform(((SplashMediationStrategy)mSplashStrategy).getPlatformName());
            if (platform != null) {
                platform.onDestroy();
            }
        }
    }

    /**
     * This function WILL be called when the Splash activity (not ad activity) lose focus,
     * such as the screen lock or home button clicked.
     */
    @Deprecated
    public void onStop() {
    }

    /**
     * This function WILL be called when Splash activity pause or be interrupted,
     * such as a phone call is income or screen lock or home button clicked.
     */
    @Deprecated
    public void onPause() {
        LogUtil.d(TAG, "onPause");
        if (mSplashStrategy instanceof SplashMediationStrategy) {
            BaseSplashPlatform platform = SplashFactory.getPlatform(((SplashMediationStrategy)mSplashStrategy).getPlatformName());
            if (platform != null) {
                platform.onPause();
            }
        }
    }

    /**
     * When the Splash be re-activated, this function WILL be called and only once.
     * Always triggered after 'onStop' was called.
     */
    @Deprecated
    public void onRestart() {
        // Only the "Adview" platform marks a pending restart. Other platforms leave the flag
        // unchanged.
        if ("Adview".equals(getPlatformName())) {
            waitingOnRestart = true;
        }
    }

    /**
     * This method always be called with onPause.
     * When the Splash be focus again, this function WILL be called.
     */
    @Deprecated
    public void onResume() {
        // Forwards resume to the same platform that onPause looked up, matching it by name.
        LogUtil.d(TAG, "onResume");
        if (mSplashStrategy instanceof SplashMediationStrategy) {
            BaseSplashPlatform platform = SplashFactory.getPlatform(((SplashMediationStrategy)mSplashStrategy).getPlatformName());
            if (platform != null) {
                platform.onResume();
            }
        }
    }

}
