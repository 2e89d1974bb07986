/*
 * Records which splash platform SDK classes are present and creates platform objects by name only
 * for those, keeping the latest instance per name. judgeThirdPartySplashPlatform must run first;
 * until it does, createPlatform returns null for every name. All public methods synchronize on the
 * class, so detection, creation and lookup do not interleave.
 */
package com.valretix.factory;

import com.valretix.common.utils.LogUtil;
import com.valretix.platform.splash.BaseSplashPlatform;
import com.valretix.platform.splash.CentrixLinkSplash;
import com.valretix.platform.splash.ToutiaoSplashReflect;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * 开屏平台工厂：按平台名（各平台的 NAME）创建并保存平台
 */
public final class SplashFactory {

    private static final String TAG = "ValretixAds_SplashFactory";

    private static final Set<String> sAvailable = new HashSet<>();
    private static final Map<String, BaseSplashPlatform> sPlatforms = new HashMap<>();

    private SplashFactory() {
    }

    /**
     * 查找应用中存在哪些开屏平台的 SDK
     */
    public static synchronized void judgeThirdPartySplashPlatform() {
        sAvailable.clear();
        judge(ToutiaoSplashReflect.NAME, ToutiaoSplashReflect.CLASS_NAME);
        judge(CentrixLinkSplash.NAME, CentrixLinkSplash.CLASS_NAME);
    }

    private static void judge(String name, String className) {
        try {
            // Class.forName with the default loader both checks for and initializes the SDK class;
            // absence is logged as a warning, not thrown.
            Class.forName(className);
            sAvailable.add(name);
        } catch (ClassNotFoundException e) {
            LogUtil.w(TAG, "Splash platform " + name + " is absent: " + className);
        }
    }

    /**
     * @return 该平台的新实例，平台未知或其 SDK 不存在时为 null
     */
    public static synchronized BaseSplashPlatform createPlatform(String name) {
        BaseSplashPlatform platform = null;
        if (sAvailable.contains(name)) {
            if (ToutiaoSplashReflect.NAME.equals(name)) {
                platform = new ToutiaoSplashReflect();
            } else if (CentrixLinkSplash.NAME.equals(name)) {
                platform = new CentrixLinkSplash();
            }
        }
        if (platform != null) {
            // A second creation for the same name replaces the stored instance, so getPlatform
            // returns the newest one.
            sPlatforms.put(name, platform);
        }
        return platform;
    }

    public static synchronized BaseSplashPlatform getPlatform(String name) {
        return name == null ? null : sPlatforms.get(name);
    }
}
