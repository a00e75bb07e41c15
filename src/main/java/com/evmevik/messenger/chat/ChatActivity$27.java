/*
 * Dialog button listener whose click runs no code of its own; its stored activity is never read.
 */
package com.evmevik.messenger.chat;

import android.content.DialogInterface;

class ChatActivity$27 implements DialogInterface.OnClickListener {
    final ChatActivity activity;

    ChatActivity$27(ChatActivity chatActivity) {
        this.activity = chatActivity;
    }

    public void onClick(DialogInterface dialog, int which) {
    }
}
