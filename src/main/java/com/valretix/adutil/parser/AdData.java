/*
 * Parses the server's ad list JSON into AdInfo objects. Each AdInfo holds an ad type, a block id,
 * an icon URL in BasicInfo, and border, image, video and HTML URLs in ExtraInfo. AdData.decode
 * walks the "adList" array and hands each object entry to AdInfo.decode, which passes its two
 * sub-objects to BasicInfo and ExtraInfo. The getters return the live objects and lists, and the
 * setters let a later step such as MacroReplace rewrite the URLs in place.
 */
package com.valretix.adutil.parser;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * ADX 配置：服务器下发的广告列表
 */
public class AdData {

    private List<AdInfo> adInfos = new ArrayList<>();

    public void decode(JSONObject json) {
        // The list is replaced before parsing, so a null input or one without an "adList" array
        // leaves an empty list, not the previous ads.
        adInfos = new ArrayList<>();
        JSONArray array = json == null ? null : json.optJSONArray("adList");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                // Entries that are not JSON objects are skipped, so the result can be shorter than
                // the array.
                if (item != null) {
                    AdInfo info = new AdInfo();
                    info.decode(item);
                    adInfos.add(info);
                }
            }
        }
    }

    public List<AdInfo> getAdInfos() {
        return adInfos;
    }

    public static class AdInfo {
        private int pAdType;
        private String pBlockId;
        private BasicInfo basicInfo = new BasicInfo();
        private ExtraInfo extraInfo = new ExtraInfo();

        /**
         * Called only with a non-null object from AdData.decode; a missing "pAdType" gives 0 and a
         * missing "pBlockId" gives null.
         */
        void decode(JSONObject json) {
            pAdType = json.optInt("pAdType");
            pBlockId = json.optString("pBlockId", null);
            // optJSONObject gives null for a missing key, and both sub-decoders accept that by
            // leaving their fields unset.
            basicInfo.decode(json.optJSONObject("basicInfo"));
            extraInfo.decode(json.optJSONObject("extraInfo"));
        }

        /** 1 视频，2 插屏，5 原生 */
        public int getpAdType() {
            return pAdType;
        }

        public String getpBlockId() {
            return pBlockId;
        }

        public BasicInfo getBasicInfo() {
            return basicInfo;
        }

        public ExtraInfo getExtraInfo() {
            return extraInfo;
        }
    }

    public static class BasicInfo {
        private String iconUrl;

        void decode(JSONObject json) {
            if (json != null) {
                iconUrl = json.optString("iconUrl", null);
            }
        }

        public String getIconUrl() {
            return iconUrl;
        }

        public void setIconUrl(String iconUrl) {
            this.iconUrl = iconUrl;
        }
    }

    public static class ExtraInfo {
        private String border;
        private List<String> imgUrls = new ArrayList<>();
        private String videoUrl;
        private String htmlUrl;

        void decode(JSONObject json) {
            if (json == null) {
                return;
            }
            border = json.optString("border", null);
            videoUrl = json.optString("videoUrl", null);
            htmlUrl = json.optString("htmlUrl", null);
            JSONArray array = json.optJSONArray("imgUrls");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    imgUrls.add(array.optString(i));
                }
            }
        }

        public String getBorder() {
            return border;
        }

        public void setBorder(String border) {
            this.border = border;
        }

        public List<String> getImgUrls() {
            return imgUrls;
        }

        public String getVideoUrl() {
            return videoUrl;
        }

        public void setVideoUrl(String videoUrl) {
            this.videoUrl = videoUrl;
        }

        public String getHtmlUrl() {
            return htmlUrl;
        }

        public void setHtmlUrl(String htmlUrl) {
            this.htmlUrl = htmlUrl;
        }
    }
}
