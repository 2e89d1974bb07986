/*
 * Sends event reports to the server as URL-encoded form posts. Callers fill a Builder with the
 * fields they have. postReport copies them, adds appKey when it is set and a millisecond time
 * stamp, and hands the copy to a single background thread. Reports are therefore sent one at a
 * time in the order they were posted. Send failures and non-200 answers are only logged, and each
 * report is sent once.
 */
package com.valretix.adutil.network;

import android.text.TextUtils;

import com.valretix.ValretixAdsConfig;
import com.valretix.common.utils.LogUtil;
import com.valretix.core.ClientProperties;

import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 事件上报：每个上报以表单 POST 到 ValretixAdsConfig.SERVER_URL + "report"，在后台线程按顺序发送
 */
public class ReportHelper {

    private static final String TAG = "ValretixAds_ReportHelper";

    private static volatile ReportHelper sInstance;

    /**
     * A single thread keeps reports in the order they were submitted.
     */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();

    private ReportHelper() {
    }

    public static ReportHelper getInstance() {
        if (sInstance == null) {
            synchronized (ReportHelper.class) {
                if (sInstance == null) {
                    sInstance = new ReportHelper();
                }
            }
        }
        return sInstance;
    }

    /**
     * 一条上报的字段，只有设置过的字段会被发送
     */
    public static class Builder {
        /**
         * LinkedHashMap keeps insertion order, which is the order the fields appear in the body.
         */
        private final Map<String, String> mFields = new LinkedHashMap<>();

        public Builder setEventType(String eventType) {
            return put("eventType", eventType);
        }

        public Builder setSspType(int sspType) {
            return put("sspType", String.valueOf(sspType));
        }

        public Builder setAdType(int adType) {
            return put("adType", String.valueOf(adType));
        }

        public Builder setBlockId(String blockId) {
            return put("blockId", blockId);
        }

        public Builder setDspId(String dspId) {
            return put("dspId", dspId);
        }

        public Builder setDspVersion(String dspVersion) {
            return put("dspVersion", dspVersion);
        }

        private Builder put(String key, String value) {
            // Null values are skipped, so an unset field is absent rather than sent empty; setting
            // a key again replaces its value but keeps its first position.
            if (value != null) {
                mFields.put(key, value);
            }
            return this;
        }
    }

    public void reportSplash(Builder builder) {
        // Splash reports set adType 4, replacing any adType set earlier on the builder.
        postReport(builder.setAdType(4));
    }

    public void reportInterstitial(Builder builder) {
        postReport(builder.setAdType(2));
    }

    public void reportVideo(Builder builder) {
        postReport(builder.setAdType(1));
    }

    /**
     * 发送上报，附带 appKey 与时间戳
     */
    public void postReport(Builder builder) {
        if (builder == null) {
            return;
        }
        // The server URL is read at post time; when none is set, the report is dropped rather than
        // queued.
        final String server = ValretixAdsConfig.SERVER_URL;
        if (TextUtils.isEmpty(server)) {
            LogUtil.w(TAG, "ValretixAdsConfig.SERVER_URL is not set, the report is dropped.");
            return;
        }
        // Copying means later changes to the builder do not alter a report that is already queued.
        final Map<String, String> fields = new LinkedHashMap<>(builder.mFields);
        if (ClientProperties.sAppKey != null) {
            fields.put("appKey", ClientProperties.sAppKey);
        }
        // The time is taken when the report is posted, not when it is sent, so a queued report
        // keeps the time of its event.
        fields.put("time", String.valueOf(System.currentTimeMillis()));
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                send(server + "report", fields);
            }
        });
    }

    private static void send(String url, Map<String, String> fields) {
        HttpURLConnection connection = null;
        try {
            // The body is encoded before connecting, so its exact byte length can be declared for
            // fixed-length streaming.
            byte[] body = formEncode(fields).getBytes("UTF-8");
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connection.setFixedLengthStreamingMode(body.length);
            OutputStream out = connection.getOutputStream();
            out.write(body);
            out.close();
            // Reading the response code completes the exchange and gives the status that is
            // checked below.
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                LogUtil.w(TAG, "Report " + fields.get("eventType") + " answered HTTP " + code);
            }
        } catch (Exception e) {
            LogUtil.w(TAG, "Report " + fields.get("eventType") + " failed: " + e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    static String formEncode(Map<String, String> fields) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : fields.entrySet()) {
            // Example: fields eventType=show then time=5 give eventType=show&time=5.
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
        }
        return sb.toString();
    }
}
