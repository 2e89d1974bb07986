// Stand-in for the Yumi ad SDK: the events of an interstitial ad.
package com.yumi.android.sdk.ads.publish.listener;

import com.yumi.android.sdk.ads.publish.enumbean.LayerErrorCode;

public interface IYumiInterstititalListener {

    void onInterstitialClicked();

    void onInterstitialClosed();

    void onInterstitialExposure();

    void onInterstitialPrepared();

    void onInterstitialPreparedFailed(LayerErrorCode errorCode);
}
