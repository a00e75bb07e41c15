/*
 * Runs a copy-or-share action that was posted from the message action mode. When the clicked
 * item's title equals the localized copy string, it copies the selected messages; any other title
 * shares them.
 */
package com.evmevik.messenger.chat;

import android.view.MenuItem;

import com.Hala.Messenger.R;

import java.util.HashMap;

class CopyForwardRunnable implements Runnable {
    final MessageActionCallback callback;
    final MenuItem item;
    final HashMap map;

    CopyForwardRunnable(MessageActionCallback callback, MenuItem item, HashMap map) {
        this.callback = callback;
        this.item = item;
        this.map = map;
    }

    @Override
    public void run() {
        if (item.getTitle().equals(callback.activity.getString(R.string.copy))) {
            callback.activity.copySelectedText(map);
        } else {
            callback.activity.shareSelected(map);
        }
    }
}
