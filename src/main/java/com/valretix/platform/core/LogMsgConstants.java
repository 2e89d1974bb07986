/*
 * Builds the log and error text for a parameter that is empty or invalid; for example the name
 * "appKey" gives "The parameter appKey is empty.".
 */
package com.valretix.platform.core;

/**
 * 日志消息
 */
public final class LogMsgConstants {

    private LogMsgConstants() {
    }

    public static String getParameterEmptyLogger(String name) {
        return "The parameter " + name + " is empty.";
    }

    public static String getParameterInvalidLogger(String name) {
        return "The parameter " + name + " is invalid.";
    }
}
