/*
 * Callbacks for one interstitial ad block: cache ready, shown on a named platform, clicked,
 * closed, or failed with an error and message.
 */
package com.valretix.listener;

import com.valretix.ValretixAdsError;

public interface InterstitialAdEventListener {

    void onAdClick(String ourBlockId);

    void onAdClose(String ourBlockId);

    void onAdShow(String ourBlockId, String platform);

    void onAdFailed(String ourBlockId, ValretixAdsError errorCode, String msg);

    void onCacheReady(String ourBlockId);
}
