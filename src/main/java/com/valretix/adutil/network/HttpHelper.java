/*
 * Fetches ad configuration from the server and returns it parsed to a listener on the main thread.
 * getConfig builds the query URL and runs the GET on a cached thread pool. It parses the body into
 * typed mediation parts for type 2, or otherwise keeps the raw JSONObject under "AdData". On the
 * main thread the raw body is stored in preferences under a key from cacheKey, before the listener
 * hears of success. Each failure shown, from a missing server URL to a bad status or a non-JSON
 * body, goes through answerFailed, also on the main thread.
 */
package com.valretix.adutil.network;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.valretix.ValretixAdsConfig;
import com.valretix.ValretixAdsError;
import com.valretix.adutil.parser.AppBlockInfo;
import com.valretix.adutil.parser.GlobalConfig;
import com.valretix.adutil.parser.ServerInfo;
import com.valretix.adutil.parser.ThirdPartyAppInfo;
import com.valretix.adutil.parser.ThirdPartyBlockInfo;
import com.valretix.common.utils.LogUtil;
import com.valretix.common.utils.PrefUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 配置请求：GET ValretixAdsConfig.SERVER_URL + "config?type=..&adType=..&appKey=..&blockId=..&extra=.."，
 * 在后台线程请求，在主线程回调
 */
public class HttpHelper {

    private static final String TAG = "ValretixAds_HttpHelper";

    /**
     * volatile lets the double-checked creation in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile HttpHelper sInstance;

    /**
     * Cached pool: concurrent requests each get a thread, and idle threads are reused.
     */
    private final ExecutorService mExecutor = Executors.newCachedThreadPool();

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private HttpHelper() {
    }

    public static HttpHelper getInstance() {
        if (sInstance == null) {
            synchronized (HttpHelper.class) {
                if (sInstance == null) {
                    sInstance = new HttpHelper();
                }
            }
        }
        return sInstance;
    }

    /**
     * @param type   2 为聚合配置，其它为 ADX 配置
     * @param adType 广告类型
     */
    public void getConfig(final int type, final int adType, String appKey, final String blockId,
                          String extra, final AdRequestStateListener listener) {
        // onRequestStart runs synchronously on the calling thread before any check, so it fires
        // even when the request fails at once.
        if (listener != null) {
            listener.onRequestStart();
        }
        final String server = ValretixAdsConfig.SERVER_URL;
        // Read once per call; without a URL the request fails with INITIALIZE_FAILED, which is
        // still delivered later through the main handler.
        if (TextUtils.isEmpty(server)) {
            LogUtil.e(TAG, "ValretixAdsConfig.SERVER_URL is not set.");
            answerFailed(adType, ValretixAdsError.INITIALIZE_FAILED, listener);
            return;
        }
        // Example: type 2, adType 4, appKey k, blockId b and null extra give SERVER_URL +
        // config?type=2&adType=4&appKey=k&blockId=b&extra= because null parameters become empty
        // values.
        final String url = server + "config?type=" + type + "&adType=" + adType
                + "&appKey=" + encode(appKey) + "&blockId=" + encode(blockId) + "&extra=" + encode(extra);
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final String body;
                try {
                    // Network errors, timeouts and any non-200 status all end here as
                    // CONFIG_ERROR.
                    body = get(url);
                } catch (Exception e) {
                    LogUtil.w(TAG, "Config request failed: " + e);
                    answerFailed(adType, ValretixAdsError.CONFIG_ERROR, listener);
                    return;
                }
                final Map<String, Object> result;
                try {
                    // A body that is not a JSON object, such as an array or plain text, fails here
                    // and gives CONFIG_DATA_ERROR.
                    JSONObject json = new JSONObject(body);
                    if (type == 2) {
                        result = parseMediationConfig(json);
                    } else {
                        result = new HashMap<>();
                        result.put("AdData", json);
                    }
                } catch (JSONException e) {
                    LogUtil.w(TAG, "Config body is not JSON: " + e.getMessage());
                    answerFailed(adType, ValretixAdsError.CONFIG_DATA_ERROR, listener);
                    return;
                }
                // The key is computed on the worker thread; null means this combination of type
                // and adType is not stored.
                final String key = cacheKey(type, adType, blockId);
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // 聚合配置只在完整时保存，保存的总是最后一份可用的
                        if (key != null && (type != 2 || isComplete(result))) {
                            // The raw body is saved, not the parsed map, so whoever reads it must
                            // parse it again.
                            PrefUtil.putString(key, body);
                        }
                        // Storage happens before the listener runs, so the listener already finds
                        // the new value in preferences.
                        if (listener != null) {
                            listener.onRequestSuccess(adType, result);
                        }
                    }
                });
            }
        });
    }

    /**
     * 原始配置的保存键，与读取方（ValretixSplashAd、AdConfigAnalysis.getCacheConfig）一致
     */
    static String cacheKey(int type, int adType, String blockId) {
        // Mediation keys are fixed per ad type; for example, type 2 with adType 4 gives
        // splash_data.
        if (type == 2) {
            switch (adType) {
                case 4:
                    return "splash_data";
                case 2:
                    return "interstitial_data";
                case 1:
                    return "video_data";
                case 5:
                    return "native_data";
                default:
                    return null;
            }
        }
        // Any other type maps adType to an ADX key, and only native (5) appends blockId. For
        // example, adType 5 with blockId b gives dsp_native_datab, so native configs are kept per
        // block while the others share one key. adType 4 has no ADX key.
        switch (adType) {
            case 2:
                return "dsp_interstitial_data";
            case 1:
                return "dsp_video_data";
            case 5:
                return "dsp_native_data" + blockId;
            default:
                return null;
        }
    }

    /**
     * 解析聚合配置，缺少的部分不放入结果
     */
    public static Map<String, Object> parseMediationConfig(JSONObject json) {
        Map<String, Object> map = new HashMap<>();
        // Each part is optional: the opt methods return null when a key is missing or of the wrong
        // type, and that part is left out of the map.
        JSONObject global = json.optJSONObject("globalConfig");
        if (global != null) {
            GlobalConfig config = new GlobalConfig();
            config.decode(global);
            map.put("globalConfig", config);
        }
        JSONArray array = json.optJSONArray("appBlockIdList");
        if (array != null) {
            List<AppBlockInfo> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                AppBlockInfo info = new AppBlockInfo();
                // optJSONObject gives null for an element that is not an object, and decode
                // receives that null as it is.
                info.decode(array.optJSONObject(i));
                list.add(info);
            }
            map.put("appBlockIdList", list);
        }
        array = json.optJSONArray("thirdPartyAppInfo");
        if (array != null) {
            List<ThirdPartyAppInfo> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                ThirdPartyAppInfo info = new ThirdPartyAppInfo();
                info.decode(array.optJSONObject(i));
                list.add(info);
            }
            map.put("thirdPartyAppInfo", list);
        }
        array = json.optJSONArray("thirdBlockList");
        if (array != null) {
            List<ThirdPartyBlockInfo> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                ThirdPartyBlockInfo info = new ThirdPartyBlockInfo();
                info.decode(array.optJSONObject(i));
                list.add(info);
            }
            map.put("thirdBlockList", list);
        }
        JSONObject server = json.optJSONObject("serverInfo");
        if (server != null) {
            ServerInfo info = new ServerInfo();
            info.decode(server);
            map.put("serverInfo", info);
        }
        return map;
    }

    /**
     * 与 AdConfigAnalysis.setAggregationConfig 同一规则：五部分都在，三个列表不为空
     */
    private static boolean isComplete(Map<String, Object> map) {
        // Example: a map whose thirdBlockList is an empty list fails here even if every other part
        // is present.
        for (String key : new String[]{"appBlockIdList", "thirdPartyAppInfo", "thirdBlockList"}) {
            if (map.get(key) == null || ((List) map.get(key)).isEmpty()) {
                return false;
            }
        }
        // Both single-object parts must be present as well as the three non-empty lists.
        return map.get("globalConfig") != null && map.get("serverInfo") != null;
    }

    /**
     * Posts to the main thread even when called from it, so a failure arrives only after getConfig
     * has returned.
     */
    private void answerFailed(final int adType, final ValretixAdsError error, final AdRequestStateListener listener) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onRequestFailed(adType, error);
                }
            }
        });
    }

    private static String get(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Connecting and reading each wait at most 10 seconds.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            int code = connection.getResponseCode();
            // Only 200 counts as success; any other status, including other 2xx codes, becomes an
            // exception.
            if (code != HttpURLConnection.HTTP_OK) {
                throw new Exception("HTTP " + code);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // read returns -1 at end of stream, which the > 0 test stops on.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            in.close();
            return out.toString("UTF-8");
        } finally {
            // finally disconnects even when getResponseCode or reading throws.
            connection.disconnect();
        }
    }

    private static String encode(String value) {
        try {
            // Form-encodes the value, so an & or = inside it cannot split the query; spaces become
            // +, and null becomes an empty value.
            return value == null ? "" : URLEncoder.encode(value, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
}
