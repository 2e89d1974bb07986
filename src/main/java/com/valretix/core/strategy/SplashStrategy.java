/*
 * Contract for a splash ad strategy: resource download, config parsing, loading, platform choice
 * and display, and lifecycle forwarding.
 */
package com.valretix.core.strategy;

import com.valretix.adutil.parser.AdData;

import java.util.Map;

/**
 * 开屏广告策略：解析配置、选择平台并展示
 */
public interface SplashStrategy {

    void downloadResource(AdData.AdInfo adInfo);

    void parseData(Map<String, Object> data);

    void load();

    void chosePlatformAndShow(AdData.AdInfo adInfo);

    void onResume();

    void onPause();

    void onDestroy();
}
