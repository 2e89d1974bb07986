/*
 * Reads and writes the global part of the aggregated config: cache lifetime, allowed network type,
 * app key, timestamp and template fields. decode fills the fields, encode writes them back under
 * the same keys, and toString serializes through encode into a fresh object.
 */
package com.valretix.adutil.parser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 聚合配置的全局部分：缓存周期、网络限制与模板信息
 */
public class GlobalConfig {

    /**
     * The default is 30 minutes (1,800,000 ms), and it is kept when decode finds no "lifeCycle"
     * key.
     */
    private long lifeCycle = 30 * 60 * 1000;
    private int supportNetworkType = -1;
    private String appkey;
    private long timeStamp;
    private int templateShowTime;
    private String templateUrl;

    public void decode(JSONObject json) {
        if (json == null) {
            return;
        }
        // lifeCycle and supportNetworkType fall back to their current values when their keys are
        // missing. The other four fields are overwritten with null or 0 instead.
        lifeCycle = json.optLong("lifeCycle", lifeCycle);
        supportNetworkType = json.optInt("supportNetworkType", supportNetworkType);
        appkey = json.optString("appKey", null);
        timeStamp = json.optLong("timeStamp");
        templateShowTime = json.optInt("templateShowTime");
        templateUrl = json.optString("templateUrl", null);
    }

    public JSONObject encode(JSONObject json) {
        if (json == null) {
            json = new JSONObject();
        }
        try {
            json.put("lifeCycle", lifeCycle);
            json.put("supportNetworkType", supportNetworkType);
            // putOpt skips null values, so an unset app key or template URL leaves its key out
            // rather than writing null.
            json.putOpt("appKey", appkey);
            json.put("timeStamp", timeStamp);
            json.put("templateShowTime", templateShowTime);
            json.putOpt("templateUrl", templateUrl);
        } catch (JSONException e) {
            // only non-finite numbers throw here
        }
        return json;
    }

    /** 缓存有效期（毫秒） */
    public long getLifeCycle() {
        return lifeCycle;
    }

    /** 0 表示只在 Wi-Fi 下使用 */
    public int getSupportNetworkType() {
        return supportNetworkType;
    }

    public void setAppkey(String appkey) {
        this.appkey = appkey;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public int getTemplateShowTime() {
        return templateShowTime;
    }

    public String getTemplateUrl() {
        return templateUrl;
    }

    @Override
    public String toString() {
        return encode(null).toString();
    }
}
