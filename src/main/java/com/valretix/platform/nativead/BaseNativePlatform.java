package com.valretix.platform.nativead;

import android.app.Activity;
import android.view.View;

import com.valretix.adutil.parser.NativeAdBeanPro;
import com.valretix.listener.InterstitialAdEventListener;

/**
 * Base of the third-party native ad platforms: preload an ad, then show it in the app's own view.
 */
public abstract class BaseNativePlatform {

    /**
     * @return 0 not started, 1 loading, 2 ready, 4 failed
     */
    public abstract int getStatusCode(String blockId);

    public abstract void preload(Activity activity, String appKey, String thirdBlockId, String params,
                                 String ourBlockId, InterstitialAdEventListener listener);

    public abstract void show(Activity activity, NativeAdBeanPro nativeAd, View renderContentView);

    public abstract void click(View nativeAdView, NativeAdBeanPro nativeAd);

    public abstract void unbindView(View nativeAdView, NativeAdBeanPro nativeAd);

    public abstract String getPlatformName();
}
