/*
 * Receives a request's results, of any count and type, or an error code and message.
 */
package com.valretix.core;

public interface RequestCallback {

    void onComplete(Object... any);

    void onError(int errorCode, String msg);
}
