package com.valretix.core.config;

/**
 * 原生 (ad type 5) 的配置
 */
public class NativeConfigManager extends ConfigProcessor {
}
