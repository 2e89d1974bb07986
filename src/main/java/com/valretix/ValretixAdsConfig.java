/*
 * Global settings: ad file folders under external storage, the server base URL, a developer flag,
 * and a list of observers told of configuration changes.
 */
package com.valretix;

import android.os.Environment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * SDK 的全局配置：广告文件目录、开发者模式与配置变更通知
 */
public final class ValretixAdsConfig {

    /**
     * Computed once at class load from external storage; each folder constant below appends a type
     * name and a trailing slash to it.
     */
    private static final String AD_ROOT_PATH = Environment.getExternalStorageDirectory().getPath() + "/ValretixAds/";
    public static final String AD_SPLASH_ROOT_PATH = AD_ROOT_PATH + "splash/";
    public static final String AD_INTERSTITIAL_ROOT_PATH = AD_ROOT_PATH + "interstitial/";
    public static final String AD_NATIVE_ROOT_PATH = AD_ROOT_PATH + "native/";
    public static final String AD_VIDEO_ROOT_PATH = AD_ROOT_PATH + "video/";
    public static final String AD_HTML_ROOT_PATH = AD_ROOT_PATH + "html/";

    /**
     * 配置与上报服务器的地址（以 "/" 结尾），应用在启动 SDK 前设置
     */
    public static String SERVER_URL;

    /**
     * 开发者模式：为 true 时打开验包工具
     */
    public static boolean DEV_MODE_2 = false;

    /**
     * Copy-on-write so notifyConfigChange can iterate while observers register from another
     * thread, without a ConcurrentModificationException.
     */
    private static final List<ConfigObserver> sObservers = new CopyOnWriteArrayList<>();

    public interface ConfigObserver {
        void notifyConfigChanged(short type);
    }

    private ValretixAdsConfig() {
    }

    public static void registerObserver(ConfigObserver observer) {
        // Null and duplicate observers are ignored, so the same instance registered twice is
        // notified only once per change.
        if (observer != null && !sObservers.contains(observer)) {
            sObservers.add(observer);
        }
    }

    public static void notifyConfigChange(short type) {
        for (ConfigObserver observer : sObservers) {
            observer.notifyConfigChanged(type);
        }
    }
}
