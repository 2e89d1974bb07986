/*
 * Holds the app's own block id from the "ourBlockId" key; a null input or a missing key leaves it
 * null.
 */
package com.valretix.adutil.parser;

import org.json.JSONObject;

/**
 * 应用自己的广告位
 */
public class AppBlockInfo {

    private String ourBlockId;

    public void decode(JSONObject json) {
        if (json != null) {
            ourBlockId = json.optString("ourBlockId", null);
        }
    }

    public String getOurBlockId() {
        return ourBlockId;
    }
}
