// Stand-in for the Lm ad SDK: the events of its init and of an interstitial ad.
package com.lm.listener;

public interface LmListener {

    void onAdInitSucessed(String msg);

    void onAdInitFailed(String msg);

    void onAdPresent(String msg);

    void onAdClick(String msg);

    void onAdNoAd(String msg);

    void onAdFailed(String msg);

    void onAdClosed(String msg);
}
