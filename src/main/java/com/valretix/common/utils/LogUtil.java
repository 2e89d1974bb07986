/*
 * Wraps android.util.Log with one method per level and keeps a list of observers that receive only
 * the messages passed to p.
 */
package com.valretix.common.utils;

import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * SDK 日志：写入 android.util.Log，p() 的日志转发给注册的观察者（验包工具）
 */
public final class LogUtil {

    private static final String TAG = "ValretixAds";

    /**
     * Copy-on-write lets p iterate without locking while other threads register observers.
     */
    private static final List<Observer> sObservers = new CopyOnWriteArrayList<>();

    /**
     * 日志观察者
     */
    public interface Observer {
        void log(int level, String message);
    }

    private LogUtil() {
    }

    public static void registerObserver(Observer observer) {
        // An observer already present, by equals, is skipped, so registering twice does not double
        // its messages.
        if (observer != null && !sObservers.contains(observer)) {
            sObservers.add(observer);
        }
    }

    /**
     * 把一条日志转发给所有观察者
     */
    public static void p(int level, String message) {
        // p writes nothing to Logcat; with no observers registered, the message is dropped.
        for (Observer observer : sObservers) {
            observer.log(level, message);
        }
    }

    public static void v(String tag, String message) {
        // String.valueOf turns a null message into "null", so Log always receives a non-null
        // string.
        Log.v(tag, String.valueOf(message));
    }

    public static void d(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void i(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }

    public static void w(String tag, String message) {
        Log.w(tag, String.valueOf(message));
    }

    public static void e(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }

    public static void w(String message) {
        w(TAG, message);
    }

    public static void e(String message) {
        e(TAG, message);
    }
}
