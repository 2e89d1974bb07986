/*
 * Reads and writes one app block together with its list of third-party platform block configs,
 * each with its own rate. decode builds a fresh BlockConfig for each object in the "configs"
 * array. encode writes that list back as a new array under the same key.
 */
package com.valretix.adutil.parser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用广告位与第三方广告位的对应关系，每个配置带一个分配比例
 */
public class ThirdPartyBlockInfo {

    private String blockId;
    private String blockIdName;
    private List<BlockConfig> configs = new ArrayList<>();

    public void decode(JSONObject json) {
        if (json == null) {
            // A null input returns before any field changes, so the previous block id, name and
            // configs stay.
            return;
        }
        blockId = json.optString("blockId", null);
        blockIdName = json.optString("blockIdName", null);
        // A present object with no "configs" array resets the list to empty, unlike the null case.
        configs = new ArrayList<>();
        JSONArray array = json.optJSONArray("configs");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                // Non-object entries are skipped, so positions in configs may not match those in
                // the JSON array.
                JSONObject item = array.optJSONObject(i);
                if (item != null) {
                    BlockConfig config = new BlockConfig();
                    config.decode(item);
                    configs.add(config);
                }
            }
        }
    }

    public JSONObject encode(JSONObject json) {
        if (json == null) {
            json = new JSONObject();
        }
        try {
            json.putOpt("blockId", blockId);
            json.putOpt("blockIdName", blockIdName);
            JSONArray array = new JSONArray();
            for (BlockConfig config : configs) {
                array.put(config.encode());
            }
            // The "configs" key is always written, as an empty array when the list is empty, while
            // a null block id or name is left out.
            json.put("configs", array);
        } catch (JSONException e) {
            // only non-finite rates throw here
        }
        return json;
    }

    public String getBlockId() {
        return blockId;
    }

    public String getBlockIdName() {
        return blockIdName;
    }

    public List<BlockConfig> getConfigs() {
        return configs;
    }

    public static class BlockConfig {
        private double rate;
        private String thirdPartyName;
        private String thirdBlockId;

        void decode(JSONObject json) {
            // A missing or non-numeric "rate" becomes 0.
            rate = json.optDouble("rate", 0);
            thirdPartyName = json.optString("thirdPartyName", null);
            thirdBlockId = json.optString("thirdBlockId", null);
        }

        JSONObject encode() throws JSONException {
            JSONObject json = new JSONObject();
            json.put("rate", rate);
            json.putOpt("thirdPartyName", thirdPartyName);
            json.putOpt("thirdBlockId", thirdBlockId);
            return json;
        }

        public double getRate() {
            return rate;
        }

        public String getThirdPartyName() {
            return thirdPartyName;
        }

        public String getThirdBlockId() {
            return thirdBlockId;
        }
    }
}
