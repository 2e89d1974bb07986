/*
 * Loads ad configuration from the server for an ad type and stores it in a per-type
 * ConfigProcessor, falling back to a locally cached copy when the request fails. A type code picks
 * the path: 2 is the aggregation path, where the parsed map's global config, block lists and
 * server info are copied into the processor, and any other value is the dsp path, where one AdData
 * JSON is decoded, macro-substituted and stored. Each public entry point first makes sure a
 * processor exists for the ad type, then posts a request report, then starts the HTTP fetch.
 * Results reach the caller through a RequestCallback or AdConfigRequestListener. Processors live
 * in one map held by the process-wide singleton, so later calls for the same ad type reuse and
 * overwrite the same processor.
 */
package com.valretix.core.config;

import android.text.TextUtils;

import com.valretix.ValretixAdsError;
import com.valretix.adutil.network.AdRequestStateListener;
import com.valretix.adutil.network.AdxReportHelper;
import com.valretix.adutil.network.HttpHelper;
import com.valretix.adutil.network.ReportHelper;
import com.valretix.adutil.parser.AdData;
import com.valretix.adutil.parser.GlobalConfig;
import com.valretix.adutil.parser.ServerInfo;
import com.valretix.adutil.utils.MacroReplace;
import com.valretix.common.utils.LogUtil;
import com.valretix.common.utils.PrefUtil;
import com.valretix.core.ClientProperties;
import com.valretix.core.RequestCallback;
import com.valretix.listener.AdConfigRequestListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Ads config controller, it provides multiple public methods for external invocation.
 */
public class AdConfigAnalysis {

    private static final String TAG = "ValretixAds_AdConfigManager";

    /**
     * Created lazily by getInstance and shared by every caller.
     */
    private static AdConfigAnalysis sInstance;

    /**
     * Keyed by the boxed ad type. Once added, a processor is reused by every later call for that
     * ad type and is never removed here.
     */
    private HashMap<Object, ConfigProcessor> mProcessorMap;

    private AdConfigAnalysis() {
        mProcessorMap = new HashMap<>();
    }

    public static AdConfigAnalysis getInstance() {
        // The outer null check skips locking once the instance exists, and the inner check stops
        // two threads that both saw null from each creating an instance.
        if (sInstance == null) {
            synchronized (AdConfigAnalysis.class) {
                if (sInstance == null) {
                    sInstance = new AdConfigAnalysis();
                }
            }
        }
        return sInstance;
    }

    /**
     * 设置 ConfigManager
     */
    public void createConfigManager(int adType, String ourBlockId) {
        // An existing processor is never replaced, so config already set on it survives a new sync
        // call.
        if (!mProcessorMap.containsKey(adType) && !mProcessorMap.containsKey(ourBlockId)) {
            // Going by the managers created, the codes are 4 splash, 2 interstitial, 1 video and 5
            // native. Any other code adds nothing, and getConfigProcessor then returns null for
            // it.
            switch (adType) {
                case 4:
                    mProcessorMap.put(adType, new SplashConfigManager());
                    break;
                case 2:
                    mProcessorMap.put(adType, new InterstitialConfigManager());
                    break;
                case 1:
                    mProcessorMap.put(adType, new VideoConfigManager());
                    break;
                case 5:
                    mProcessorMap.put(adType, new NativeConfigManager());
                    break;

            }
        }
    }


    /**
     * @param adType 广告类型
     * @return AdConfigController分发给不同的ConfigProcessor
     */
    public ConfigProcessor getConfigProcessor(int adType, String blockId) {
        ConfigProcessor processor;
        // Falls through to creation so a caller can get a processor before any sync call, but the
        // result is still null for an unknown ad type.
        if (mProcessorMap.containsKey(adType)) {
            processor = mProcessorMap.get(adType);
        } else {
            createConfigManager(adType, blockId);
            processor = mProcessorMap.get(adType);
        }
        return processor;
    }

    /**
     * 本地最新数据获取
     *
     * @param adType 广告类型
     * @return 配置信息 JSON
     */
    private String getCacheConfig(int type, int adType, String ourBlockId) {
        String config = "";
        // Type 2 reads the aggregation cache key and any other type reads the dsp key. Only native
        // dsp data is stored per block, so block id 123 reads key dsp_native_data123. Splash (4)
        // and unknown types have no case and return the empty string, which callers treat as no
        // cache.
        switch (adType) {
            case 2:
                config = (type == 2) ?
                        PrefUtil.getString("interstitial_data")
                        : PrefUtil.getString("dsp_interstitial_data");
                break;
            case 1:
                config = (type == 2) ?
                        PrefUtil.getString("video_data")
                        : PrefUtil.getString("dsp_video_data");
                break;
            case 5:
                config = (type == 2) ?
                        PrefUtil.getString("native_data")
                        : PrefUtil.getString("dsp_native_data" + ourBlockId);
                break;

        }
        return config;
    }

    /**
     * 上报数据生成
     *
     * @param type   接口类型
     * @param adType 广告类型
     */
    private void reportRequestConfig(int type, int adType, String ourBlockId) {
        // Both branches report event 01 for the ad type. The aggregation report uses SSP type 2
        // and no block, while the dsp report uses SSP type 1, carries the block id and gets extra
        // info added by AdxReportHelper before posting.
        if (type == 2) {
            ReportHelper.Builder builder = new ReportHelper.Builder()
                    .setSspType(2)
                    .setAdType(adType)
                    .setEventType("01");
            ReportHelper.getInstance().postReport(builder);
        } else {
            ReportHelper.Builder builder = new ReportHelper.Builder()
                    .setSspType(1)
                    .setAdType(adType)
                    .setBlockId(ourBlockId)
                    .setEventType("01");
            ReportHelper.getInstance().postReport(AdxReportHelper.addExtraInfo(adType, builder));
        }
    }

    /**
     * 设置 ProcessorConfig 里的相关配置
     *
     * @param map          配置数据
     * @param callback 回调
     */
    private void setAggregationConfig(int adType, Map<String, Object> map, final RequestCallback callback) {
        // These casts throw ClassCastException if the map holds other types, and every caller runs
        // this inside a try block that turns that into a failure.
        GlobalConfig gbConfig = (GlobalConfig) map.get("globalConfig");
        List appBlockInfos = (List) map.get("appBlockIdList");
        List thirdPartyAppInfos = (List) map.get("thirdPartyAppInfo");
        List thirdBlockInfos = (List) map.get("thirdBlockList");
        ServerInfo serverInfo = (ServerInfo) map.get("serverInfo");

        // An empty block id is enough here, because processors are keyed by ad type, and a missing
        // processor for a known type is created now.
        ConfigProcessor processor = getConfigProcessor(adType, "");
        if (processor != null) {
            // All five parts must be present and each list non-empty. A partial config is not
            // applied at all, so the processor keeps whatever it held before.
            if (gbConfig != null && appBlockInfos != null && !appBlockInfos.isEmpty()
                    && thirdPartyAppInfos != null && !thirdPartyAppInfos.isEmpty()
                    && thirdBlockInfos != null && !thirdBlockInfos.isEmpty()
                    && serverInfo != null) {
                processor.setGlobalConfig(gbConfig);
                processor.setAppBlockInfos(appBlockInfos);
                processor.setThirdPartyAppInfos(thirdPartyAppInfos);
                processor.setThirdPartyBlockInfos(thirdBlockInfos);
                processor.setServerInfo(serverInfo);

                if (callback != null) {
                    callback.onComplete();
                }
            } else {
                LogUtil.e(TAG, "The aggregation config is incomplete.");
                if (callback != null) {
                    // Error code -1 with no message is the only error this method reports, for
                    // both an incomplete config and a missing processor.
                    callback.onError(-1, null);
                }
            }
        } else {
            LogUtil.e(TAG, "aggr get configProcessor error!!!");
            if (callback != null) {
                callback.onError(-1, null);
            }
        }
    }

    /**
     * 设置 ProcessorConfig 里的相关配置
     *
     * @param adData    广告数据
     * @param listener 回调
     */
    private void setDspConfig(int adType, String blockId, JSONObject adData, final AdConfigRequestListener listener) {
        // A null adData does nothing, and the listener is not told.
        if (adData != null) {
            AdData data = new AdData();
            data.decode(adData);
            // Macros are replaced after decoding and before storing, so the processor receives the
            // substituted data.
            MacroReplace.replaceMacro(ClientProperties.sApplicationContext, data);
            ConfigProcessor processor = getConfigProcessor(adType, blockId);
            if (processor != null) {
                processor.setAdData(data);
            } else {
                LogUtil.e(TAG, "dsp get configProcessor error!!!");
            }

            // The listener hears finished even when no processor was found, so finished does not
            // prove the data was stored.
            if (listener != null) {
                listener.onFinished(blockId);
            }
        }
    }

    /**
     * 广告请求配置信息更新
     *
     * @param adType 广告类型
     * @param blockId dsp广告专用
     * @param listener 回调
     */
    private void getConfig(final int type, final int adType, final String appkey,
                           final String blockId, final String adxExtraInfo,
                           final AdConfigRequestListener listener) {
        // This method returns right after starting the request; the callbacks below run whenever
        // HttpHelper invokes them.
        HttpHelper.getInstance().getConfig(type, adType, appkey, blockId, adxExtraInfo,
                new AdRequestStateListener() {
                    @Override
                    public void onRequestStart() {

                    }

                    @Override
                    public void onRequestSuccess(int adType, Map<String, Object> params) {
                        // A missing or empty result is handled as a failure, which sends it to the
                        // cache fallback below.
                        if (params == null || params.isEmpty()) {
                            onRequestFailed(adType, ValretixAdsError.CONFIG_ERROR);
                            return;
                        }
                        try {
                            if (type == 2) {
                                // Only completion is forwarded to the listener; the empty onError
                                // means an incomplete aggregation config ends here without the
                                // listener hearing of it.
                                setAggregationConfig(adType, params,
                                        new RequestCallback() {
                                            @Override
                                            public void onComplete(Object... any) {
                                                if (listener != null) {
                                                    listener.onFinished(blockId);
                                                }
                                            }

                                            @Override
                                            public void onError(int errorCode, String msg) {

                                            }
                                        });
                            } else {
                                // For dsp requests the object under AdData is the whole config,
                                // and a missing one also falls back to the cache.
                                JSONObject adData = (JSONObject) params.get("AdData");
                                if (adData == null) {
                                    onRequestFailed(adType, ValretixAdsError.CONFIG_DATA_ERROR);
                                } else {
                                    setDspConfig(adType, blockId, adData, listener);
                                }

                            }
                        } catch (Exception e) {
                            LogUtil.e(TAG, "Failed to setup the ads config, " +
                                    "error msg: " + e.getMessage());
                            // Any exception while applying the result, including a bad cast, falls
                            // back to the cache.
                            onRequestFailed(adType, ValretixAdsError.CONFIG_DATA_ERROR);
                        }
                    }

                    @Override
                    public void onRequestFailed(int adType, ValretixAdsError error) {
                        LogUtil.i(TAG, "onRequestFailed:" + adType + " error:" + error);
                        // The same type and block id choose the cache key, so a failed dsp native
                        // request reads that block's own cached data.
                        String data = getCacheConfig(type, adType, blockId);
                        if (!TextUtils.isEmpty(data)) {
                            try {
                                JSONObject jsonObject = new JSONObject(data);
                                if (type == 2) {
                                    // Cached aggregation data is raw JSON, so it is parsed into
                                    // the same map shape the network path delivers before it is
                                    // applied.
                                    Map<String, Object> params = HttpHelper.parseMediationConfig(jsonObject);
                                    setAggregationConfig(adType, params,
                                            new RequestCallback() {
                                                @Override
                                                public void onComplete(Object... any) {
                                                    if (listener != null) {
                                                        listener.onFinished(blockId);
                                                    }
                                                }

                                                @Override
                                                public void onError(int errorCode, String msg) {

                                                }
                                            }
                                    );
                                } else {
                                    // Cached dsp JSON is used directly as the AdData object.
                                    setDspConfig(adType, blockId, jsonObject, listener);
                                }

                            } catch (Exception e) {
                                // A cache that cannot be parsed or applied is only logged; the
                                // listener is not called on this path.
                                LogUtil.e(TAG, "Failed to setup the ads config, " +
                                        "error msg: " + e.getMessage());
                            }
                        } else {
                            // With no cache the failure is only logged, so the listener never
                            // hears of it.
                            LogUtil.d(TAG, "Failed to get ads config, local cache is empty.");
                        }
                    }
                });
    }

    /**
     * 汇聚广告信息配置获取
     * @param adType 广告类型
     * @param adxExtraInfo 附加请求信息
     * @param listener 回调
     */
    public void syncAggregationConfig(int adType, String adxExtraInfo, final RequestCallback listener) {
        // Order matters: the processor is created first so setAggregationConfig finds it, then the
        // request is reported, then the fetch starts.
        createConfigManager(adType, "");
        reportRequestConfig(2, adType, "");
        // Uses the app key held in ClientProperties and an empty block id, so the cache fallback
        // reads the aggregation key for the ad type alone.
        doGetAggregationConfig(adType, ClientProperties.sAppKey, "", adxExtraInfo, listener);
    }

    /**
     * dsp广告 信息配置获取
     * @param type 接口类型
     * @param adType 广告类型
     * @param appkey 应用 key
     * @param blockId 广告位 id
     * @param adxExtraInfo 附加请求信息
     * @param listener 回调
     */
    public void syncConfig(int type, int adType, String appkey, String blockId, String adxExtraInfo, AdConfigRequestListener listener) {
        // Same create, report and fetch order as syncAggregationConfig, but the caller chooses the
        // type code, app key and block id.
        createConfigManager(adType, blockId);
        reportRequestConfig(type, adType, blockId);
        getConfig(type, adType, appkey, blockId, adxExtraInfo, listener);
    }



    /**
     * 汇聚广告配置请求
     *
     * @param adType 广告类型
     * @param adxExtraInfo 附加请求信息
     * @param listener 回调
     */
    private void doGetAggregationConfig(final int adType, String appkey, final String blockId,
                                        String adxExtraInfo, final RequestCallback listener) {
        // Always requests with type 2. Unlike getConfig, the caller's RequestCallback goes
        // straight to setAggregationConfig, so the caller also learns of an incomplete config and
        // of a failed fallback.
        HttpHelper.getInstance().getConfig(2, adType,
                appkey, blockId, adxExtraInfo, new AdRequestStateListener() {
                    @Override
                    public void onRequestStart() {

                    }

                    @Override
                    public void onRequestSuccess(int adType, Map<String, Object> params) {
                        if (params == null || params.isEmpty()) {
                            onRequestFailed(adType, ValretixAdsError.CONFIG_ERROR);
                            return;
                        }
                        try {
                            setAggregationConfig(adType, params, listener);
                        } catch (Exception e) {
                            LogUtil.e(TAG, "Failed to setup the ads config, " +
                                    "error msg: " + e.getMessage());

                            // A bad cast or other exception while applying is retried from the
                            // cache rather than reported at once.
                            onRequestFailed(adType, ValretixAdsError.CONFIG_DATA_ERROR);
                        }
                    }

                    @Override
                    public void onRequestFailed(int adType, ValretixAdsError error) {
                        LogUtil.i(TAG, "onRequestFailed:" + adType + " error:" + error);
                        // With type 2 the cache key depends only on the ad type; ad type 1, for
                        // example, reads video_data.
                        String data = getCacheConfig(2, adType, blockId);
                        if (!TextUtils.isEmpty(data)) {
                            try {
                                JSONObject jsonObject = new JSONObject(data);
                                Map<String, Object> params = HttpHelper.parseMediationConfig(jsonObject);
                                setAggregationConfig(adType, params, listener);
                            } catch (Exception e) {
                                LogUtil.e(TAG, "Failed to setup the ads config, " +
                                        "error msg: " + e.getMessage());
                                if (listener != null) {
                                    // A cache that cannot be parsed or applied is reported as
                                    // error -1 with no message.
                                    listener.onError(-1, null);
                                }
                            }
                        } else {
                            LogUtil.d(TAG, "Failed to get ads config, local cache is empty.");
                            if (listener != null) {
                                // An empty cache ends the attempt with the same -1 error, so the
                                // caller hears of every failure on this path.
                                listener.onError(-1, null);
                            }
                        }
                    }
                });
    }


}
