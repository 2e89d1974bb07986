/*
 * Maps one third-party ad platform's name, app key and app secret to and from JSON. decode leaves
 * every field untouched when given null and sets a field to null when its key is missing. encode
 * writes into the given object, or into a new one when that is null, and returns it.
 */
package com.valretix.adutil.parser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 第三方广告平台的应用信息
 */
public class ThirdPartyAppInfo {

    private String thirdPartyName;
    private String thirdPartyAppkey;
    private String thirdPartyAppsecret;

    public void decode(JSONObject json) {
        if (json == null) {
            return;
        }
        thirdPartyName = json.optString("thirdPartyName", null);
        thirdPartyAppkey = json.optString("thirdPartyAppkey", null);
        thirdPartyAppsecret = json.optString("thirdPartyAppsecret", null);
    }

    public JSONObject encode(JSONObject json) {
        if (json == null) {
            json = new JSONObject();
        }
        try {
            // putOpt omits null fields, so a decode followed by an encode writes back only the
            // keys that were present.
            json.putOpt("thirdPartyName", thirdPartyName);
            json.putOpt("thirdPartyAppkey", thirdPartyAppkey);
            json.putOpt("thirdPartyAppsecret", thirdPartyAppsecret);
        } catch (JSONException e) {
            // strings never throw
        }
        return json;
    }

    public String getThirdPartyName() {
        return thirdPartyName;
    }

    public String getThirdPartyAppkey() {
        return thirdPartyAppkey;
    }

    public String getThirdPartyAppsecret() {
        return thirdPartyAppsecret;
    }

    public void setThirdPartyAppsecret(String thirdPartyAppsecret) {
        this.thirdPartyAppsecret = thirdPartyAppsecret;
    }
}
