package com.valretix.core.config;

/**
 * 插屏 (ad type 2) 的配置
 */
public class InterstitialConfigManager extends ConfigProcessor {
}
