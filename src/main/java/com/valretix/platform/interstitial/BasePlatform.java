/*
 * Contract for each interstitial platform: preload an ad for a block with the app's listener,
 * expose its progress through getStatusCode, then show it in an activity.
 */
package com.valretix.platform.interstitial;

import android.app.Activity;

import com.valretix.listener.InterstitialAdEventListener;

/**
 * 插屏广告平台的基类
 */
public abstract class BasePlatform {

    /**
     * @return 0 idle, 1 requested, 2 ready, 3 shown or closed, 4 failed
     */
    public abstract int getStatusCode(String blockId);

    /**
     * In AdviewInterstitial, blockId goes to the platform SDK and ourBlockId goes back in listener
     * callbacks and reports.
     */
    public abstract void preload(Activity activity, String appKey, String blockId, String extra, String ourBlockId,
                                 InterstitialAdEventListener listener);

    public abstract void show(Activity activity, String appKey, String blockId);
}
