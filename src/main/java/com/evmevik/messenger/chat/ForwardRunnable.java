/*
 * Deferred step that hands the selected-message map to the chat activity's forwardSelected;
 * MessageActionCallback posts it through a Handler.
 */
package com.evmevik.messenger.chat;

import java.util.HashMap;

class ForwardRunnable implements Runnable {
    final MessageActionCallback callback;
    final HashMap map;

    ForwardRunnable(MessageActionCallback callback, HashMap map) {
        this.callback = callback;
        this.map = map;
    }

    @Override
    public void run() {
        callback.activity.forwardSelected(map);
    }
}
