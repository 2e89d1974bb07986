/*
 * Static holders for the application context and the app key, read by code such as MacroReplace.
 */
package com.valretix.core;

import android.content.Context;

/**
 * 应用在 SDK 启动时提供的信息
 */
public final class ClientProperties {

    public static Context sApplicationContext;

    public static String sAppKey;

    private ClientProperties() {
    }
}
