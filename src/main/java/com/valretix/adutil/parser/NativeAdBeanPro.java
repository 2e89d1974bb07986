package com.valretix.adutil.parser;

/**
 * 原生广告对象，由各平台的原生广告实现持有
 */
public class NativeAdBeanPro {
}
