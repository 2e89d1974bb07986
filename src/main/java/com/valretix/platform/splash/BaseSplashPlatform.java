/*
 * Contract for a third-party splash platform: preload an ad with an app key, an app secret and a
 * listener, show it in a container, follow the activity's pause, resume and destroy, and report
 * progress through getStatusCode.
 */
package com.valretix.platform.splash;

import android.app.Activity;
import android.view.ViewGroup;

import com.valretix.listener.SplashAdListener;

/**
 * 第三方开屏平台的基类：预加载后在容器中展示广告
 */
public abstract class BaseSplashPlatform {

    public abstract void preload(Activity activity, String appKey, String appSecret, String blockId,
                                 String ourBlockId, SplashAdListener splashAdListener);

    public abstract void show(ViewGroup container, String blockId, String ourBlockId);

    public abstract void onPause();

    public abstract void onResume();

    public abstract void onDestroy();

    /**
     * @return 0 未开始，1 加载中，2 可展示，3 已结束，4 失败
     */
    public abstract int getStatusCode(String blockId);
}
