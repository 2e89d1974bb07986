/*
 * Callback told that a config request for a block id has finished.
 */
package com.valretix.listener;

public interface AdConfigRequestListener {

    void onFinished(String blockId);
}
