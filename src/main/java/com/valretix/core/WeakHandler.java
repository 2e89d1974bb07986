package com.valretix.core;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Handler that holds its callback only through a weak reference.
 */
public class WeakHandler extends Handler {

    public interface HandlerCallback {

        void handleMessage(Message msg);
    }

    /**
     * Held weakly so that pending messages do not keep the callback alive.
     */
    private WeakReference<HandlerCallback> mCallback;

    /**
     * Associates this handler with the {@link Looper} for the current thread.
     * <p>
     * If this thread does not have a looper, this handler won't be able to receive messages
     * so an exception is thrown.
     */
    public WeakHandler(HandlerCallback callback) {
        this.mCallback = new WeakReference<HandlerCallback>(callback);
    }

    /**
     * Associates this handler with the given {@link Looper}.
     */
    public WeakHandler(Looper looper, HandlerCallback callback) {
        super(looper);
        this.mCallback = new WeakReference<HandlerCallback>(callback);
    }

    @Override
    public void handleMessage(Message msg) {
        // Once the callback has been collected, messages are dropped without error.
        HandlerCallback callback = mCallback.get();
        if (callback != null && msg != null) {
            callback.handleMessage(msg);
        }
    }
}
