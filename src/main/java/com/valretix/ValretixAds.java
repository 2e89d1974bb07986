/*
 * Static SDK entry point: initialize stores the application context and app key in
 * ClientProperties, sets up preferences and the checker utility, then marks the SDK ready, which
 * isSdkReady reports.
 */
package com.valretix;

import android.content.Context;

import com.valretix.adutil.utils.CheckUtil;
import com.valretix.common.utils.LogUtil;
import com.valretix.common.utils.PrefUtil;
import com.valretix.core.ClientProperties;

/**
 * SDK 入口：应用启动时调用一次 {@link #initialize(Context, String)}
 */
public final class ValretixAds {

    private static final String TAG = "ValretixAds";

    /**
     * volatile so a flag set on the initializing thread is seen by other threads; no shown code
     * resets it to false.
     */
    private static volatile boolean sSdkReady = false;

    /**
     * 广告结束的方式
     */
    public enum FinishState {
        SKIPPED, COMPLETED
    }

    private ValretixAds() {
    }

    /**
     * 初始化 SDK
     *
     * @param context 上下文
     * @param appKey  应用的 app key
     */
    public static void initialize(Context context, String appKey) {
        // Stores getApplicationContext rather than the passed context, so an Activity passed in is
        // not held in the static field.
        ClientProperties.sApplicationContext = context.getApplicationContext();
        ClientProperties.sAppKey = appKey;
        PrefUtil.getInstance(context, "ValretixAds");
        CheckUtil.getInstance().initialize(context);
        sSdkReady = true;
        LogUtil.i(TAG, "ValretixAds initialized, appKey=" + appKey);
    }

    public static boolean isSdkReady() {
        return sSdkReady;
    }
}
