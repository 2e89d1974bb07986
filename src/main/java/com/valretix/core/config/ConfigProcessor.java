/*
 * Holds the current parsed configuration for one ad type as six separately replaceable references:
 * the five aggregation parts and the ADX ad data. Setters replace whole objects or lists and
 * getters read them, each call standing alone with no lock across fields.
 * InterstitialConfigManager, NativeConfigManager, SplashConfigManager and VideoConfigManager
 * extend it without adding members.
 */
package com.valretix.core.config;

import com.valretix.adutil.parser.AdData;
import com.valretix.adutil.parser.AppBlockInfo;
import com.valretix.adutil.parser.GlobalConfig;
import com.valretix.adutil.parser.ServerInfo;
import com.valretix.adutil.parser.ThirdPartyAppInfo;
import com.valretix.adutil.parser.ThirdPartyBlockInfo;

import java.util.List;

/**
 * 一种广告类型当前使用的配置：聚合配置的五个部分，或 ADX 的广告数据
 */
public abstract class ConfigProcessor {

    /**
     * volatile makes a reference set on one thread visible to getters on another, but a reader may
     * see a new global config alongside old block lists.
     */
    private volatile GlobalConfig mGlobalConfig;
    private volatile List<AppBlockInfo> mAppBlockInfos;
    private volatile List<ThirdPartyAppInfo> mThirdPartyAppInfos;
    private volatile List<ThirdPartyBlockInfo> mThirdPartyBlockInfos;
    private volatile ServerInfo mServerInfo;
    private volatile AdData mAdData;

    public GlobalConfig getGlobalConfig() {
        return mGlobalConfig;
    }

    public void setGlobalConfig(GlobalConfig globalConfig) {
        mGlobalConfig = globalConfig;
    }

    public List<AppBlockInfo> getAppBlockInfos() {
        return mAppBlockInfos;
    }

    /**
     * Like the other list setters, this stores the caller's list itself, so later changes to that
     * list are seen by readers.
     */
    public void setAppBlockInfos(List<AppBlockInfo> appBlockInfos) {
        mAppBlockInfos = appBlockInfos;
    }

    public List<ThirdPartyAppInfo> getThirdPartyAppInfos() {
        return mThirdPartyAppInfos;
    }

    public void setThirdPartyAppInfos(List<ThirdPartyAppInfo> thirdPartyAppInfos) {
        mThirdPartyAppInfos = thirdPartyAppInfos;
    }

    public List<ThirdPartyBlockInfo> getThirdPartyBlockInfos() {
        return mThirdPartyBlockInfos;
    }

    public void setThirdPartyBlockInfos(List<ThirdPartyBlockInfo> thirdPartyBlockInfos) {
        mThirdPartyBlockInfos = thirdPartyBlockInfos;
    }

    public ServerInfo getServerInfo() {
        return mServerInfo;
    }

    public void setServerInfo(ServerInfo serverInfo) {
        mServerInfo = serverInfo;
    }

    public AdData getAdData() {
        return mAdData;
    }

    public void setAdData(AdData adData) {
        mAdData = adData;
    }
}
