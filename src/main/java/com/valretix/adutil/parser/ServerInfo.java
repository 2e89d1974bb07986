/*
 * Keeps the object passed to decode itself, not a copy; a null input keeps the previous or empty
 * object.
 */
package com.valretix.adutil.parser;

import org.json.JSONObject;

/**
 * 服务器随配置下发的信息，原样保存（toString 为其 JSON 文本）
 */
public class ServerInfo {

    private JSONObject json = new JSONObject();

    public void decode(JSONObject json) {
        if (json != null) {
            this.json = json;
        }
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
