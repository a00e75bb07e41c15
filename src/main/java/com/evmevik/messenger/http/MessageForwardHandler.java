package com.evmevik.messenger.http;

import android.os.Handler;
import android.os.Message;

/**
 * A Handler implementation that delegates its incoming message handling
 * to a {@link HandlerCallback} instance.
 */
class MessageForwardHandler extends Handler {

    private final HandlerCallback callback;

    /**
     * The no-argument Handler constructor binds to the current thread's Looper, so the callback
     * runs on the thread that created this handler.
     */
    MessageForwardHandler(HandlerCallback callback) {
        this.callback = callback;
    }

    @Override
    public void handleMessage(Message msg) {
        callback.handleMessage(msg);
    }
}
