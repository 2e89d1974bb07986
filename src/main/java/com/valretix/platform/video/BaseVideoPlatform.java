/*
 * Contract for a video ad platform: give the permissions it needs and its platform name, preload
 * with key1 to key3 and a listener, show by key, and report progress through getStatusCode.
 */
package com.valretix.platform.video;

import android.app.Activity;

import com.valretix.listener.VideoEventListener;

/**
 * 视频广告平台的基类
 */
public abstract class BaseVideoPlatform {

    public abstract String[] requiredPermission();

    public abstract String getPlatformName();

    /**
     * @return 0 idle, 1 requested, 2 ready, 3 shown or closed, 4 failed
     */
    public abstract int getStatusCode();

    public abstract void preload(Activity activity, String key1, String key2, String key3, VideoEventListener listener);

    public abstract void show(Activity activity, String key, String ourBlockId);
}
