/*
 * Builds ADX reports from an ad's info: each gets SSP type 1, the ad's type and a block id, then
 * goes to ReportHelper.
 */
package com.valretix.adutil.network;

import com.valretix.adutil.parser.AdData;

/**
 * ADX 广告的上报：SSP 类型 1，带广告类型与广告位
 */
public class AdxReportHelper {

    private AdxReportHelper() {
    }

    /**
     * 给上报加上 ADX 的公共字段
     */
    public static ReportHelper.Builder addExtraInfo(int adType, ReportHelper.Builder builder) {
        return builder.setSspType(1).setAdType(adType);
    }

    public static void report(AdData.AdInfo adInfo, String eventType) {
        // The block id defaults to the ad's own; null info gives a null id here and is then
        // dropped by the overload below.
        report(adInfo, adInfo == null ? null : adInfo.getpBlockId(), eventType);
    }

    public static void report(AdData.AdInfo adInfo, String blockId, String eventType) {
        // No report is sent for null ad info.
        if (adInfo == null) {
            return;
        }
        ReportHelper.Builder builder = new ReportHelper.Builder()
                .setEventType(eventType)
                .setBlockId(blockId);
        ReportHelper.getInstance().postReport(addExtraInfo(adInfo.getpAdType(), builder));
    }
}
