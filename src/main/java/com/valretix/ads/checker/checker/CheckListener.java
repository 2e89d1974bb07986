/*
 * Receives a package check's outcome, either an error message or the formatted report text.
 */
package com.valretix.ads.checker.checker;

import android.support.annotation.NonNull;

/**
 * 包检查的结果，在主线程回调
 */
public interface CheckListener {

    void onFailed(@NonNull String errorMsg);

    void onResponse(@NonNull String result);
}
