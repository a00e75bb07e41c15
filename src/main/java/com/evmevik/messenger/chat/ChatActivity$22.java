/*
 * Dialog click listener that deletes the selected items and closes the contextual action mode.
 */
package com.evmevik.messenger.chat;

import android.content.DialogInterface;
import android.os.Handler;
import android.support.v7.view.ActionMode;

import java.util.HashMap;

class ChatActivity$22 implements DialogInterface.OnClickListener {
    final ActionMode val$mode;
    final HashMap val$selectedItems;
    final ChatActivity activity;

    ChatActivity$22(ChatActivity chatActivity, HashMap hashMap, ActionMode actionMode) {
        this.activity = chatActivity;
        this.val$selectedItems = hashMap;
        this.val$mode = actionMode;
    }

    public void onClick(DialogInterface dialog, int which) {
        // The deletion is posted to a Handler on the thread running onClick, so it runs on a later
        // loop pass. That way mode.finish() on the next line completes first.
        new Handler().post(new ChatActivity$22$1(this));
        this.val$mode.finish();
    }
}
