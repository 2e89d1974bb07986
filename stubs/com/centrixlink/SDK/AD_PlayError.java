// Stand-in for the Centrixlink ad SDK: the error of a splash ad that could not be played.
package com.centrixlink.SDK;

public class AD_PlayError {

    private final String mDesc;

    public AD_PlayError(String desc) {
        mDesc = desc;
    }

    public String getDesc() {
        return mDesc;
    }
}
