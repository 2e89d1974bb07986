// Stand-in for the Centrixlink ad SDK: the events of a splash ad.
package com.centrixlink.SDK;

import java.util.Map;

public interface SplashADEventListener {

    void centrixlinkSplashADShowFail(AD_PlayError error);

    void centrixlinkSplashADDidShow(Map<String, String> map);

    void centrixlinkSplashADClosed(Map<String, String> map);

    void centrixlinkSplashADAction(Map<String, String> map);

    void centrixlinkSplashADSkip(Map<String, String> map);
}
