// Stand-in for the Yumi ad SDK: why an interstitial ad could not be prepared.
package com.yumi.android.sdk.ads.publish.enumbean;

public enum LayerErrorCode {
    ERROR_INVALID(1, "the slot id is empty");

    private final int mCode;
    private final String mMsg;

    LayerErrorCode(int code, String msg) {
        mCode = code;
        mMsg = msg;
    }

    public int getCode() {
        return mCode;
    }

    public String getMsg() {
        return mMsg;
    }
}
