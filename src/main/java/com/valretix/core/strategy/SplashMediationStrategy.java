/*
 * Runs splash-ad mediation in two stages. parseData checks a server config map and stores its
 * global config, third-party app list, third-party block list and server info in preferences.
 * chosePlatformAndShow later reads those preferences back, applies the network rule, picks one
 * block config by a weighted random draw and matches it to a third-party app entry by name.
 * preload then creates that platform through SplashFactory and races its load against a 3-second
 * main-thread timeout through the shared preloadFinished flag, calling show when the platform
 * reports ready first. Outcomes reach the caller through a wrapping listener that reports this
 * strategy's own placement id.
 */
package com.valretix.core.strategy;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.valretix.ValretixAds;
import com.valretix.ValretixAdsError;
import com.valretix.adutil.network.ReportHelper;
import com.valretix.adutil.parser.AdData;
import com.valretix.adutil.parser.AppBlockInfo;
import com.valretix.adutil.parser.GlobalConfig;
import com.valretix.adutil.parser.ServerInfo;
import com.valretix.adutil.parser.ThirdPartyAppInfo;
import com.valretix.adutil.parser.ThirdPartyBlockInfo;
import com.valretix.common.utils.LogUtil;
import com.valretix.common.utils.NetworkUtil;
import com.valretix.common.utils.PrefUtil;
import com.valretix.core.ClientProperties;
import com.valretix.core.config.AdConfigAnalysis;
import com.valretix.core.config.SplashConfigManager;
import com.valretix.factory.SplashFactory;
import com.valretix.listener.SplashAdListener;
import com.valretix.platform.splash.BaseSplashPlatform;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashMediationStrategy implements SplashStrategy {

    private static final String TAG = "ValretixAds_SplashMediationStrategy";
    /**
     * Placement id given by the caller. The wrapping listener re-sends callbacks with this id, and
     * show uses it as the key for the platform status check.
     */
    private String mOurBlockId;
    private Activity mActivity;
    private SplashAdListener mSplashAdListener;
    /**
     * Config kept by parseData. chosePlatformAndShow reads its template show time and URL for
     * platforms whose name ends in _YS.
     */
    private GlobalConfig mGlobalConfig;
    private ViewGroup mContainer;
    /**
     * Third-party block id of the chosen config. chosePlatformAndShow sets it just before preload,
     * and preload and show then pass it to the platform and write it in their logs.
     */
    private String mBlockId;
    private String mAppKey;
    /**
     * Name of the chosen third-party platform. It stays empty until preload runs.
     */
    private String mPlatformName = "";
    /**
     * Set by whichever of ready, failure or the timeout comes first. Ready and the timeout only
     * act while it is still false, so at most one of those two goes on to notify.
     */
    private boolean preloadFinished = false;
    /**
     * Cached by getConfigProcessor on first use.
     */
    private SplashConfigManager mSplashConfigManager;

    public SplashMediationStrategy(Activity activity, ViewGroup container, String appKey, String placementId, final SplashAdListener splashAdListener) {
        mActivity = activity;
        mContainer = container;
        mAppKey = appKey;
        mOurBlockId = placementId;
        // Wraps the caller's listener. Ready is dropped and skip passes through unchanged. Click,
        // failure, dismiss and present are re-sent with mOurBlockId in place of the id the
        // platform reported, so the caller only ever sees its own placement id.
        mSplashAdListener = new SplashAdListener() {
            // Ready is not forwarded to the caller. The preload listener reacts to ready by
            // calling show itself.
            @Override
            public void onAdsReady(String adxPlacementId) {

            }

            @Override
            public void onAdSkip(long remainTimeInMillisecond) {
                if (splashAdListener != null) {
                    splashAdListener.onAdSkip(remainTimeInMillisecond);
                }
            }

            @Override
            public void onAdsClick(String adxPlacementId) {
                if (splashAdListener != null) {
                    splashAdListener.onAdsClick(mOurBlockId);
                }
            }

            @Override
            public void onAdsFailure(String adxPlacementId, ValretixAdsError code, String message) {
                if (splashAdListener != null) {
                    splashAdListener.onAdsFailure(mOurBlockId, code, message);
                }
            }

            @Override
            public void onAdsDismissed(String adxPlacementId, ValretixAds.FinishState finishState) {
                LogUtil.d(TAG, "onAdDismissed");
                if (splashAdListener != null) {
                    // The platform's finish state is not passed on; the caller always receives
                    // COMPLETED.
                    splashAdListener.onAdsDismissed(mOurBlockId, ValretixAds.FinishState.COMPLETED);
                }
            }

            @Override
            public void onAdsPresent(String adxPlacementId) {
                if (splashAdListener != null) {
                    splashAdListener.onAdsPresent(mOurBlockId);
                }
            }
        };
        // 初始化配置管理器
        SplashFactory.judgeThirdPartySplashPlatform();
        // getConfigProcessor later fetches the manager with the same first argument, 4.
        AdConfigAnalysis.getInstance().createConfigManager(4, null);
    }

    @Override
    public void downloadResource(AdData.AdInfo adInfo) {
    }

    /**
     * 需要重新解析数据
     */
    @Override
    public void parseData(Map<String, Object> data) {
        // A null or empty map fails at once, and nothing is stored.
        if (data == null || data.isEmpty()) {
            if (mSplashAdListener != null) {
                mSplashAdListener.onAdsFailure(mOurBlockId, ValretixAdsError.INTERNAL_ERROR, "Splash config is null or empty.");
            }
            return;
        }
        // Values are cast straight from the map, so a key holding any other type throws
        // ClassCastException here instead of reporting a failure.
        GlobalConfig globalConfig = (GlobalConfig) data.get("globalConfig");
        List<AppBlockInfo> appBlockInfos = (List<AppBlockInfo>) data.get("appBlockIdList");
        List<ThirdPartyAppInfo> thirdPartyAppInfos = (List<ThirdPartyAppInfo>) data.get("thirdPartyAppInfo");
        List<ThirdPartyBlockInfo> thirdPartyBlockInfos = (List<ThirdPartyBlockInfo>) data.get("thirdBlockList");
        ServerInfo serverInfo = (ServerInfo) data.get("serverInfo");

        if (globalConfig != null) {
            mGlobalConfig = globalConfig;
            // The app key and the current time are stamped onto the config before it is encoded,
            // so the stored copy carries both.
            mGlobalConfig.setAppkey(mAppKey);
            mGlobalConfig.setTimeStamp(System.currentTimeMillis());
            // Written before any other check, so it stays stored even when a later check in this
            // method fails.
            PrefUtil.putString("splash_global_config", mGlobalConfig.encode(null).toString());
            LogUtil.d(TAG, "new globalConfig-->" + mGlobalConfig.toString());
            if(appBlockInfos!=null&&!appBlockInfos.isEmpty()){
                // Only the first entry's block id is checked; the other entries are not read here.
                String blockId = appBlockInfos.get(0).getOurBlockId();
                if(TextUtils.isEmpty(blockId)){
                    if (mSplashAdListener != null) {
                        mSplashAdListener.onAdsFailure(mOurBlockId, ValretixAdsError.INTERNAL_ERROR, "adx config appblockinfo blockId is empty");
                    }
                }else{
                    //解析3rd信息存储到本地
                    if (thirdPartyAppInfos != null && !thirdPartyAppInfos.isEmpty()) {
                        JSONArray jsonArray = new JSONArray();
                        // Entries with an empty third-party name are dropped, so the stored array
                        // holds only named ones.
                        for (ThirdPartyAppInfo thirdPartyAppInfo : thirdPartyAppInfos) {
                            if (!TextUtils.isEmpty(thirdPartyAppInfo.getThirdPartyName())) {
                                JSONObject jsonObject = thirdPartyAppInfo.encode(null);
                                jsonArray.put(jsonObject);
                            }
                        }
                        // Stored before the block list is checked, so a missing block list still
                        // leaves this array in preferences.
                        PrefUtil.putString("splash_3rdParthInfo", jsonArray.toString());
                        //解析3rd的adunit信息存储到本地
                        if (thirdPartyBlockInfos != null && !thirdPartyBlockInfos.isEmpty()) {
                            JSONArray jsonArrayBlock = new JSONArray();
                            for (ThirdPartyBlockInfo thirdPartyBlockInfo : thirdPartyBlockInfos) {
                                // Filtered on getBlockId here, while parseThirdPartyBlockInfo
                                // filters the read-back entries on getBlockIdName.
                                if (!TextUtils.isEmpty(thirdPartyBlockInfo.getBlockId())) {
                                    JSONObject blockObject = thirdPartyBlockInfo.encode(null);
                                    jsonArrayBlock.put(blockObject);
                                }
                            }
                            PrefUtil.putString("splash_3rdBlockList", jsonArrayBlock.toString());
                            if (serverInfo != null) {
                                //获取到上报信息，保存到本地
                                PrefUtil.putString("serverInfo", serverInfo.toString());
                                // getConfigProcessor creates the manager on first use. A null
                                // result only skips handing over the server info; the rest of this
                                // path still runs.
                                if(getConfigProcessor()!=null){
                                    getConfigProcessor().setServerInfo(serverInfo);
                                }
                                PrefUtil.putLong("lastUpdateTimestamp", System.currentTimeMillis());
                                // 上报-02
                                ReportHelper.Builder builder = new ReportHelper.Builder().setEventType("02");
                                ReportHelper.getInstance().reportSplash(builder);
                            } else {
                                if (mSplashAdListener != null) {
                                    mSplashAdListener.onAdsFailure(mOurBlockId, ValretixAdsError.INTERNAL_ERROR, "serverInfo is null");
                                }
                                LogUtil.w(TAG, "serverInfo is null");
                            }
                        } else {
                            if (mSplashAdListener != null) {
                                mSplashAdListener.onAdsFailure(mOurBlockId, ValretixAdsError.INTERNAL_ERROR, "thirdPartyBlockInfos is null");
                            }
                            LogUtil.w(TAG, "third blockList is null");
                        }
                    } else {
                        if (mSplashAdListener != null) {
                            mSplashAdListener.onAdsFailure(mOurBlockId, ValretixAdsError.INTERNAL_ERROR, "3rdPartyInfo is null");
                        }
                        LogUtil.w(TAG, "third party info is null");
                    }
                }
            }else
                {
                    if (mSplashAdListener != null) {
                        mSplashAdListener.onAdsFailure(mOurBlockId, ValretixAdsError.INTERNAL_ERROR, "adx config appblockinfo is empty");
                    }
                }
        } else {
            LogUtil.w(TAG, "global config is null");
            if (mSplashAdListener != null) {
                mSplashAdListener.onAdsFailure(mOurBlockId, ValretixAdsError.INTERNAL_ERROR, "global config is null");
            }
        }

    }

    /**
     * Fetches the processor on the first call and caches it in the field. The cast assumes the
     * processor for 4 is a SplashConfigManager.
     */
    private SplashConfigManager getConfigProcessor() {
        if(mSplashConfigManager == null) {
            mSplashConfigManager = (SplashConfigManager) AdConfigAnalysis.getInstance().
                    getConfigProcessor(4, null);
        }
        return mSplashConfigManager;
    }
    @Override
    public void load() {

    }

    /**
     * Works only from the preferences written by parseData, so a successful parseData on an
     * earlier call is needed to get past the first two checks.
     */
    @Override
    public void chosePlatformAndShow(AdData.AdInfo adInfo) {
        ThirdPartyAppInfo partyAppInfo = null;
        String thirdPartyInfoStr = PrefUtil.getString("splash_3rdParthInfo");
        String blockInfoListStr = PrefUtil.getString("splash_3rdBlockList");
        String globalConfigStr = PrefUtil.getString("splash_global_config");
        // Each missing preference fails the load and returns before any parsing.
        if (TextUtils.isEmpty(thirdPartyInfoStr)) {
            LogUtil.w(TAG, "The value of KEY_3RD_PARTY_INFO is empty.");
            if (mSplashAdListener != null) {
                mSplashAdListener.onAdsFailure(mOurBlockId, ValretixAdsError.INTERNAL_ERROR, "The value of KEY_3RD_PARTY_INFO is empty.");
            }
            return;
        }
        if (TextUtils.isEmpty(blockInfoListStr)) {
            LogUtil.w(TAG, "The value of KEY_3RD_BLOCK_LIST is empty.");
            if (mSplashAdListener != null) {
                mSplashAdListener.onAdsFailure(mOurBlockId, ValretixAdsError.INTERNAL_ERROR, "The value of KEY_3RD_BLOCK_LIST is empty.");
            }
            return;
        }
        //全局网络限制
        try {
            // If the stored global config is missing or unreadable, the parse throws, the catch
            // below prints it, and the network rule is skipped. The load then carries on instead
            // of failing.
            JSONObject globalConfigObj = new JSONObject(globalConfigStr);
            GlobalConfig localConfig = new GlobalConfig();
            localConfig.decode(globalConfigObj);
            // A support type of 0 allows only Wi-Fi. With no connection, or with any connection
            // other than Wi-Fi, the load fails with NETWORK_TYPE_NO_MATCH. Any other value skips
            // this rule.
            if (localConfig.getSupportNetworkType() == 0 && (!NetworkUtil.isConnected(ClientProperties.sApplicationContext) || NetworkUtil.getNetworkType(ClientProperties.sApplicationContext) != NetworkUtil.NetworkType.NETWORK_WIFI)) {
                if (mSplashAdListener != null) {
                    mSplashAdListener.onAdsFailure(mOurBlockId, ValretixAdsError.NETWORK_TYPE_NO_MATCH, "Current network type no match.");
                }
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Each parse helper reports its own failure and returns null, so these nested checks just
        // stop without sending a second report.
        List<ThirdPartyBlockInfo> blockInfos = parseThirdPartyBlockInfo(blockInfoListStr);
        if(blockInfos!=null){
            List<ThirdPartyBlockInfo.BlockConfig> ourBlockInfos = parseOurBlockInfo(blockInfos);
            if(ourBlockInfos!=null) {
                List<ThirdPartyAppInfo> thirdPartyAppInfos = parseThirdPartyAppInfo(thirdPartyInfoStr);
                if(thirdPartyAppInfos!=null){
                    ThirdPartyBlockInfo.BlockConfig adxBlockInfo = null;
                    // 1 takes the single entry directly, and 0 is reported as an empty config.
                    int configCount = ourBlockInfos.size();
                    // A single config is taken without drawing a random number.
                    if (configCount == 1) {
                        adxBlockInfo = ourBlockInfos.get(0);
                    } else if (configCount > 1) {
                        double sumRate = 0.0;
                        int[] weightArrays = new int[configCount];
                        int limitWeight = 0;
                        for (int i = 0; i < configCount; i++) {
                            sumRate += ourBlockInfos.get(i).getRate();
                            // Each slot holds the running total times 100, truncated to int. Rates
                            // 0.5 and 0.3 give slots 50 and 80.
                            weightArrays[i] = (int) (sumRate * 100);
                            limitWeight = weightArrays[i];
                        }
                        // The draw bound is the last cumulative value, so the rates do not need to
                        // add up to 1. With rates 0.2 and 0.2 the bound is 40, and each entry gets
                        // half. A bound of 0 picks none, which is reported as an empty config.
                        int randomWeight = limitWeight > 0 ? new Random().nextInt(limitWeight) : 0;
                        for (int i = 0; i < weightArrays.length; i++) {
                            // The first slot whose cumulative bound is above the draw wins. With
                            // slots 50 and 80, a draw of 0 to 49 picks the first config and 50 to
                            // 79 picks the second.
                            if (randomWeight < weightArrays[i]) {
                                adxBlockInfo = ourBlockInfos.get(i);
                                break;
                            }
                        }
                    } else {
                        LogUtil.w(TAG, "The valretix splash ads block config is empty.");
                        if (mSplashAdListener != null) {
                            mSplashAdListener.onAdsFailure(mOurBlockId, ValretixAdsError.INTERNAL_ERROR, "The valretix splash ads block config is empty.");
                        }
                        return;
                    }
                    if (adxBlockInfo != null) {
                        if (!TextUtils.isEmpty(adxBlockInfo.getThirdPartyName())) {
                            // The loop has no break, so when several app entries share the name
                            // the last one is kept, and every match has its secret rewritten.
                            for (ThirdPartyAppInfo thirdPartyAppInfo : thirdPartyAppInfos) {
                                if (adxBlockInfo.getThirdPartyName().equals(thirdPartyAppInfo.getThirdPartyName())) {
                                    String appSecret = "";
                                    // For names ending in _YS the secret passed on becomes a JSON
                                    // object holding the app secret plus the template show time
                                    // and URL from mGlobalConfig. If building it throws, the
                                    // secret set below is the empty string.
                                    if (thirdPartyAppInfo.getThirdPartyName().endsWith("_YS")) {
                                        try {
                                            JSONObject jsonObject = new JSONObject();
                                            jsonObject.put("appSecret", thirdPartyAppInfo.getThirdPartyAppsecret());
                                            jsonObject.put("time", mGlobalConfig.getTemplateShowTime());
                                            jsonObject.put("htmlUrl", mGlobalConfig.getTemplateUrl());
                                            appSecret = jsonObject.toString();
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        appSecret = thirdPartyAppInfo.getThirdPartyAppsecret();
                                    }
                                    // The rewritten secret is stored on the parsed entry, and
                                    // preload reads it back through getThirdPartyAppsecret.
                                    thirdPartyAppInfo.setThirdPartyAppsecret(appSecret);
                                    partyAppInfo = thirdPartyAppInfo;
                                }
                            }
                        }

                        // No app entry carries the chosen config's name, or the name was empty, so
                        // the load fails.
                        if (partyAppInfo != null) {
                            //分配到广告平台，拉取广告
                            mBlockId = adxBlockInfo.getThirdBlockId();
                            preload(partyAppInfo);
                        } else {
                            if (mSplashAdListener != null) {
                                mSplashAdListener.onAdsFailure(mOurBlockId, ValretixAdsError.INTERNAL_ERROR, "server data is error");
                            }
                        }

                    } else {
                        //没有数据
                        LogUtil.w(TAG, "The valretix splash ads block config is empty.");
                        if (mSplashAdListener != null) {
                            mSplashAdListener.onAdsFailure(mOurBlockId, ValretixAdsError.INTERNAL_ERROR, "The valretix splash ads block config is empty.");
                        }
                    }
                }
            }
        }

    }

    /**
     * Creates the platform for the chosen name and starts its load. The result is settled by
     * whichever of the platform's callbacks or the timeout arrives first, tracked through
     * preloadFinished.
     */
    private void preload(ThirdPartyAppInfo partyAppInfo) {
        mPlatformName = partyAppInfo.getThirdPartyName();
        LogUtil.d(TAG, "SplashAd choose platform name -->" + mPlatformName);
        final BaseSplashPlatform splashPlatform = SplashFactory.createPlatform(partyAppInfo.getThirdPartyName());
        // SplashFactory returns null for a name it cannot build, and the load then fails without a
        // timeout being posted.
        if (splashPlatform == null) {
            if (mSplashAdListener != null) {
                mSplashAdListener.onAdsFailure(mOurBlockId, ValretixAdsError.INTERNAL_ERROR, "Third party splash platform create failed!!!");
            }
            return;
        }
        final long start = System.currentTimeMillis();
        Handler preloadTimeoutHandler = new Handler(Looper.getMainLooper());
        // After 3000 ms this fails the load, but only if neither ready nor failure has set the
        // flag yet. It then sets the flag itself, so a ready that arrives late is discarded.
        preloadTimeoutHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(!preloadFinished) {
                    LogUtil.v(TAG, "Third-party ads preload duration time is " + (System.currentTimeMillis() - start));
                    LogUtil.p(513, "preload:   " + splashPlatform.getClass().getSimpleName() + " " + mBlockId + "   失败：超时");
                    preloadFinished = true;
                    if (mSplashAdListener != null) {
                        mSplashAdListener.onAdsFailure(mOurBlockId, ValretixAdsError.INTERNAL_ERROR, "preload time out");
                    }
                }
            }
        }, 3000L);
        LogUtil.p(519, splashPlatform.getClass().getSimpleName() + " " + mBlockId);
        LogUtil.p(513, "preload:   " + splashPlatform.getClass().getSimpleName() + "   加载");
        // Passes the app key, the secret possibly rewritten above, mBlockId as the platform's
        // block, and mOurBlockId as the id the platform uses for status and callbacks.
        splashPlatform.preload(mActivity, partyAppInfo.getThirdPartyAppkey(), partyAppInfo.getThirdPartyAppsecret(), mBlockId, mOurBlockId, new SplashAdListener() {

            @Override
            public void onAdsReady(String adxPlacementId) {
                LogUtil.p(518, splashPlatform.getClass().getSimpleName() + " " + mBlockId);
                // A ready that comes after the timeout or a failure only logs. Otherwise it claims
                // the flag, notifies the wrapper (which drops ready) and shows at once.
                if (!preloadFinished) {
                    preloadFinished = true;
                    if (mSplashAdListener != null) {
                        mSplashAdListener.onAdsReady(adxPlacementId);
                    }
                    show(splashPlatform);
                } else {
                    LogUtil.p(513, "preload:   " + splashPlatform.getClass().getSimpleName() + "   失败：放弃展示");
                }
            }

            @Override
            public void onAdSkip(long remainTimeInMillisecond) {
                if (mSplashAdListener != null) {
                    mSplashAdListener.onAdSkip(remainTimeInMillisecond);
                }
            }

            @Override
            public void onAdsClick(String adxPlacementId) {
                if (mSplashAdListener != null) {
                    mSplashAdListener.onAdsClick(adxPlacementId);
                }
            }

            @Override
            public void onAdsFailure(String adxPlacementId, ValretixAdsError error, String message) {
                LogUtil.p(520, splashPlatform.getClass().getSimpleName() + " " + mBlockId);
                LogUtil.p(521,  splashPlatform.getClass().getSimpleName() + " " + mBlockId + " " + error.name());
                // Failure sets the flag without checking it first, so a timeout that fires later
                // does nothing.
                preloadFinished = true;
                if (mSplashAdListener != null) {
                    mSplashAdListener.onAdsFailure(adxPlacementId, error, message);
                }
            }

            // Dismiss, present, click and skip are forwarded unchanged, and the wrapper then swaps
            // in mOurBlockId where it takes an id.
            @Override
            public void onAdsDismissed(String adxPlacementId, ValretixAds.FinishState finishState) {
                if (mSplashAdListener != null) {
                    mSplashAdListener.onAdsDismissed(adxPlacementId, finishState);
                }
            }

            @Override
            public void onAdsPresent(String adxPlacementId) {
                if (mSplashAdListener != null) {
                    mSplashAdListener.onAdsPresent(adxPlacementId);
                }
            }
        });

    }

    /**
     * Shows in the container only when the platform's status for mOurBlockId is 2. Any other
     * status reports a not-ready failure instead of showing.
     */
    private void show(BaseSplashPlatform splashPlatform) {
        if(splashPlatform.getStatusCode(mOurBlockId)==2) {
            splashPlatform.show(mContainer, mBlockId, mOurBlockId);
            LogUtil.p(513, "show:   " + mBlockId + "   成功");
        }else{
            LogUtil.p(513, "show:   " + mBlockId + "   失败：放弃展示");
            if (mSplashAdListener != null) {
                mSplashAdListener.onAdsFailure(mOurBlockId, ValretixAdsError.INTERNAL_ERROR, "not ready");
            }
        }
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onDestroy() {

    }

    @Nullable
    private List<ThirdPartyAppInfo> parseThirdPartyAppInfo(String thirdPartyInfoStr) {
        List<ThirdPartyAppInfo> thirdPartyAppInfos = null;
        try {
            JSONArray jsonArray = new JSONArray(thirdPartyInfoStr);
            //给传输第三方的参数赋值
            if (jsonArray.length() > 0) {
                thirdPartyAppInfos = new ArrayList<>();
                for (int i = 0, size = jsonArray.length(); i < size; i++) {
                    ThirdPartyAppInfo info = new ThirdPartyAppInfo();
                    JSONObject jsonObject = jsonArray.optJSONObject(i);
                    info.decode(jsonObject);
                    if (!TextUtils.isEmpty(info.getThirdPartyName())) {
                        thirdPartyAppInfos.add(info);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (thirdPartyAppInfos == null || thirdPartyAppInfos.isEmpty()) {
            if (mSplashAdListener != null) {
                mSplashAdListener.onAdsFailure(mOurBlockId, ValretixAdsError.INTERNAL_ERROR, "The third-party advertiser information is empty(app key and app secret).");
            }
            return null;
        }
        return thirdPartyAppInfos;
    }

    @Nullable
    private List<ThirdPartyBlockInfo> parseThirdPartyBlockInfo(String blockInfoListStr) {
        List<ThirdPartyBlockInfo> thirdPartyBlockInfos = null;
        try {
            JSONArray jsonArray = new JSONArray(blockInfoListStr);
            if (jsonArray.length() > 0) {
                thirdPartyBlockInfos = new ArrayList<>();
                for (int i = 0, size = jsonArray.length(); i < size; i++) {
                    ThirdPartyBlockInfo info = new ThirdPartyBlockInfo();
                    JSONObject jsonObject = jsonArray.optJSONObject(i);
                    info.decode(jsonObject);
                    if (!TextUtils.isEmpty(info.getBlockIdName())) {
                        thirdPartyBlockInfos.add(info);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (thirdPartyBlockInfos == null || thirdPartyBlockInfos.isEmpty()) {
            if (mSplashAdListener != null) {
                mSplashAdListener.onAdsFailure(mOurBlockId, ValretixAdsError.INTERNAL_ERROR, "The splash ads config error, third-party block info is empty.");
            }
            return null;
        }
        return thirdPartyBlockInfos;
    }

    @Nullable
    private List<ThirdPartyBlockInfo.BlockConfig> parseOurBlockInfo(List<ThirdPartyBlockInfo> thirdPartyBlockInfos) {
        List<ThirdPartyBlockInfo.BlockConfig> blockInfoList = thirdPartyBlockInfos.get(0).getConfigs();
        // A null or empty config list sends a failure report, and the method returns null so the
        // caller stops.
        if (blockInfoList == null || blockInfoList.isEmpty()) {
            LogUtil.w(TAG, "There is no splash ads block info in splash ads config.");
            blockInfoList = null;
            if (mSplashAdListener != null) {
                mSplashAdListener.onAdsFailure(mOurBlockId, ValretixAdsError.INTERNAL_ERROR, "There is no splash ads block info in splash ads config.");
            }
        }
        return blockInfoList;
    }

    /**
     * Empty until preload picks a platform. It is set even when creating that platform then fails.
     */
    public String getPlatformName(){
        return mPlatformName;
    }
}
