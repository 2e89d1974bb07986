/*
 * Callbacks a splash platform makes for one block: ready, presented, clicked, skipped with the
 * time left in milliseconds, failed with an error and message, and dismissed with a FinishState.
 */
package com.valretix.listener;

import com.valretix.ValretixAds;
import com.valretix.ValretixAdsError;

public interface SplashAdListener {

    void onAdsReady(String ourBlockId);

    void onAdSkip(long remainTimeInMillisecond);

    void onAdsClick(String ourBlockId);

    void onAdsFailure(String ourBlockId, ValretixAdsError errorCode, String msg);

    void onAdsDismissed(String ourBlockId, ValretixAds.FinishState state);

    void onAdsPresent(String ourBlockId);
}
