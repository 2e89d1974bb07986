/*
 * Error kinds passed to the app; HttpHelper uses INITIALIZE_FAILED, CONFIG_ERROR and
 * CONFIG_DATA_ERROR for config requests.
 */
package com.valretix;

/**
 * 回调给应用的错误类型
 */
public enum ValretixAdsError {
    INITIALIZE_FAILED,
    INTERNAL_ERROR,
    CONFIG_ERROR,
    CONFIG_DATA_ERROR,
    NETWORK_TYPE_NO_MATCH,
    THIRD_PARTY_ERROR,
    INVALID_ARGUMENT,
    THIRD_PARTY_APP_INFO_ERROR
}
