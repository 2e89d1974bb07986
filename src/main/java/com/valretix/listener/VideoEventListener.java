/*
 * Callbacks for one video ad block: loaded or failed to load, started on a named platform,
 * clicked, failed to play, and finished with a flag telling whether it played to the end.
 */
package com.valretix.listener;

import com.valretix.ValretixAdsError;

public interface VideoEventListener {

    void onAdLoaded(String ourBlockId);

    void onAdLoadFailed(String ourBlockId, ValretixAdsError errorCode, String msg);

    void onVideoStarted(String ourBlockId, String platform);

    void onVideoClicked(String ourBlockId);

    void onVideoFinished(String ourBlockId, boolean playFinished);

    void onPlayFailed(String ourBlockId);
}
