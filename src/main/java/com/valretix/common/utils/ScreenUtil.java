/*
 * Reports portrait orientation from the current configuration; landscape, square and undefined all
 * count as not portrait.
 */
package com.valretix.common.utils;

import android.content.Context;
import android.content.res.Configuration;

public final class ScreenUtil {

    private ScreenUtil() {
    }

    public static boolean isPortrait(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }
}
