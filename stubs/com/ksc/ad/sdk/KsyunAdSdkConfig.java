// Stand-in for the Kingsoft (Ksyun) ad SDK: the settings of its init.
package com.ksc.ad.sdk;

public class KsyunAdSdkConfig {

    int mSdkEnvironment;
    boolean mSdkRequestPermission = true;
    boolean mShowCloseBtnOfRewardVideo = true;

    public void setSdkEnvironment(int environment) {
        mSdkEnvironment = environment;
    }

    public void setEnabeSdkRequestPermission(boolean enable) {
        mSdkRequestPermission = enable;
    }

    public void setShowCloseBtnOfRewardVideo(boolean show) {
        mShowCloseBtnOfRewardVideo = show;
    }
}
