/*
 * Dialog cancel listener that cancels activity.pendingCall when it is set, doing nothing when it
 * is null.
 */
package com.evmevik.messenger.chat;

import android.content.DialogInterface;

class ChatActivity$30 implements DialogInterface.OnCancelListener {
    final ChatActivity activity;

    ChatActivity$30(ChatActivity chatActivity) {
        this.activity = chatActivity;
    }

    public void onCancel(DialogInterface dialog) {
        if (this.activity.pendingCall != null) {
            this.activity.pendingCall.cancel();
        }
    }
}
