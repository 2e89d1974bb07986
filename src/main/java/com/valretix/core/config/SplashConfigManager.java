package com.valretix.core.config;

/**
 * 开屏 (ad type 4) 的配置
 */
public class SplashConfigManager extends ConfigProcessor {
}
