// Stand-in for the Adview ad SDK: the events of an ad view.
package com.kuaiyou.interfaces;

import android.view.View;
import android.view.ViewGroup;

public interface OnAdViewListener {

    void onAdClicked(View view);

    void onAdClosedAd(View view);

    void onAdClosedByUser();

    void onAdDisplayed(View view);

    void onAdNotifyCustomCallback(ViewGroup viewGroup, int ruleTime, int delayTime);

    void onAdRecieveFailed(View view, String msg);

    void onAdRecieved(View view);

    void onAdSpreadPrepareClosed();
}
