/*
 * Each getInstance call opens the named preferences file and replaces the shared instance, so the
 * static reads and writes go to whichever file was opened last.
 */
package com.valretix.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 工具：getInstance 打开指定名称的文件，静态方法读写最近打开的那个
 */
public final class PrefUtil {

    private static PrefUtil sInstance;

    private final SharedPreferences mPreferences;

    private PrefUtil(SharedPreferences preferences) {
        mPreferences = preferences;
    }

    public static synchronized PrefUtil getInstance(Context context, String name) {
        sInstance = new PrefUtil(context.getApplicationContext().getSharedPreferences(name, Context.MODE_PRIVATE));
        return sInstance;
    }

    public static String getString(String key) {
        // Before any getInstance call, reads return "" or 0 and writes are silently dropped.
        return sInstance == null ? "" : sInstance.mPreferences.getString(key, "");
    }

    public static long getLong(String key) {
        return sInstance == null ? 0L : sInstance.mPreferences.getLong(key, 0L);
    }

    public static void putString(String key, String value) {
        if (sInstance != null) {
            // apply updates memory at once and writes to disk in the background, so no result or
            // error comes back.
            sInstance.mPreferences.edit().putString(key, value).apply();
        }
    }

    public static void putLong(String key, long value) {
        if (sInstance != null) {
            sInstance.mPreferences.edit().putLong(key, value).apply();
        }
    }
}
