/*
 * Callbacks for a config request; HttpHelper calls onRequestStart on the caller's thread and posts
 * success or failure to the main thread.
 */
package com.valretix.adutil.network;

import com.valretix.ValretixAdsError;

import java.util.Map;

/**
 * 配置请求的状态回调，除 onRequestStart 外都在主线程回调
 */
public interface AdRequestStateListener {

    void onRequestStart();

    void onRequestSuccess(int adType, Map<String, Object> params);

    void onRequestFailed(int adType, ValretixAdsError error);
}
