// Stand-in for the Toutiao ad SDK's manager: keeps the app id and makes TTAdNative loaders.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdManager {
    private String mAppId;

    TTAdManager() {
    }

    public void setAppId(String appId) {
        if (appId == null || appId.trim().isEmpty()) {
            throw new IllegalArgumentException("app id is empty");
        }
        mAppId = appId;
    }

    /**
     * These settings are ignored here, while the SDK keeps them.
     */
    public void setName(String name) {
    }

    public void setDirectDownloadNetworkType(int... networkTypes) {
    }

    public void setTitleBarTheme(int theme) {
    }

    public void setAllowShowNotifiFromSDK(boolean allow) {
    }

    public void setAllowLandingPageShowWhenScreenLock(boolean allow) {
    }

    public TTAdNative createAdNative(Context context) {
        return new TTAdNative(context, mAppId);
    }
}
