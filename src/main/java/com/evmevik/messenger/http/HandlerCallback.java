/*
 * A one-method callback that ResponseHandler implements so queued messages come back to it.
 */
package com.evmevik.messenger.http;

import android.os.Message;

/** Receives the messages a MessageForwardHandler handles. */
public interface HandlerCallback {
    void handleMessage(Message msg);
}
