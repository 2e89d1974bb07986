// Stand-in for the Google Mobile Ads SDK: its start with the app id.
package com.google.android.gms.ads;

import android.content.Context;
import android.text.TextUtils;

public class MobileAds {

    static String sAppId;

    public static void initialize(Context context, String appId) {
        sAppId = TextUtils.isEmpty(appId) ? null : appId;
    }
}
