// Stand-in for the Kingsoft (Ksyun) ad SDK: the result of an ad load.
package com.ksc.ad.sdk;

public interface IKsyunAdLoadListener {

    void onAdInfoSuccess();

    void onAdInfoFailed(int errorCode, String errorMessage);

    void onAdLoaded(String adId);
}
