package com.valretix.core.config;

/**
 * 视频 (ad type 1) 的配置
 */
public class VideoConfigManager extends ConfigProcessor {
}
