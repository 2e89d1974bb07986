/*
 * Callbacks the host app implements; each one names the block id of the ad concerned.
 */
package com.valretix;

/**
 * 应用实现的广告回调
 */
public interface IValretixAdsListener {

    void onAdsFailure(String ourBlockId, ValretixAdsError errorCode, String message);

    void onAdsDismissed(String ourBlockId, ValretixAds.FinishState state);

    void onAdsClick(String ourBlockId);

    void onAdsPresent(String ourBlockId);
}
