/*
 * Returns the application label as a String; the context must not be null.
 */
package com.valretix.common.utils;

import android.content.Context;

public final class PackageUtil {

    private PackageUtil() {
    }

    /**
     * @return 应用名称
     */
    public static String getAppName(Context context) {
        return String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
    }
}
