/*
 * Dialog button listener whose click calls the activity's block(); the dialog and button index are
 * ignored.
 */
package com.evmevik.messenger.chat;

import android.content.DialogInterface;

class ChatActivity$26 implements DialogInterface.OnClickListener {
    final ChatActivity activity;

    ChatActivity$26(ChatActivity chatActivity) {
        this.activity = chatActivity;
    }

    public void onClick(DialogInterface dialog, int which) {
        this.activity.block();
    }
}
