/*
 * Rewrites macro placeholders in place in every URL of an AdData: icon, border, video, HTML and
 * each image URL. The value map is built once per call, so every ad gets the same timestamp.
 * replace substitutes URL-encoded values, and the results go back through the AdData setters and
 * the live image list.
 */
package com.valretix.adutil.utils;

import android.content.Context;
import android.util.DisplayMetrics;

import com.valretix.adutil.parser.AdData;
import com.valretix.core.ClientProperties;

import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 广告地址里的宏替换：__APP_KEY__、__PACKAGE__、__WIDTH__、__HEIGHT__（屏幕像素）、__TS__（毫秒时间戳）
 */
public final class MacroReplace {

    private MacroReplace() {
    }

    public static void replaceMacro(Context context, AdData adData) {
        if (adData == null) {
            return;
        }
        Map<String, String> values = macroValues(context);
        for (AdData.AdInfo adInfo : adData.getAdInfos()) {
            AdData.BasicInfo basic = adInfo.getBasicInfo();
            basic.setIconUrl(replace(basic.getIconUrl(), values));
            AdData.ExtraInfo extra = adInfo.getExtraInfo();
            extra.setBorder(replace(extra.getBorder(), values));
            extra.setVideoUrl(replace(extra.getVideoUrl(), values));
            extra.setHtmlUrl(replace(extra.getHtmlUrl(), values));
            List<String> imgUrls = extra.getImgUrls();
            for (int i = 0; i < imgUrls.size(); i++) {
                imgUrls.set(i, replace(imgUrls.get(i), values));
            }
        }
    }

    private static Map<String, String> macroValues(Context context) {
        Map<String, String> values = new LinkedHashMap<>();
        values.put("__APP_KEY__", ClientProperties.sAppKey);
        values.put("__TS__", String.valueOf(System.currentTimeMillis()));
        // Without a context, only the app key and the timestamp are available, so __PACKAGE__,
        // __WIDTH__ and __HEIGHT__ stay in the URLs unchanged.
        if (context != null) {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            values.put("__PACKAGE__", context.getPackageName());
            values.put("__WIDTH__", String.valueOf(metrics.widthPixels));
            values.put("__HEIGHT__", String.valueOf(metrics.heightPixels));
        }
        return values;
    }

    private static String replace(String url, Map<String, String> values) {
        // A URL without "__" cannot contain any macro, so it returns untouched, and null stays
        // null.
        if (url == null || url.indexOf("__") < 0) {
            return url;
        }
        for (Map.Entry<String, String> entry : values.entrySet()) {
            // A null value, such as an unset app key, leaves its macro in place rather than
            // inserting "null".
            if (entry.getValue() != null && url.contains(entry.getKey())) {
                // Every occurrence is replaced with the URL-encoded value; for example,
                // "?w=__WIDTH__" on a screen 1080 pixels wide becomes "?w=1080".
                url = url.replace(entry.getKey(), encode(entry.getValue()));
            }
        }
        return url;
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (Exception e) {
            return value;
        }
    }
}
