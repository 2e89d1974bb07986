// Stand-in for the Kingsoft (Ksyun) ad SDK: the events of a shown video ad.
package com.ksc.ad.sdk;

public interface IKsyunAdListener {

    void onShowSuccess(String adId);

    void onShowFailed(String adId, int errorCode, String errorMessage);

    void onADClick(String adId);

    void onADClose(String adId);

    void onADComplete(String adId);
}
