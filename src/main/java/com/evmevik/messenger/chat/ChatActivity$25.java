/*
 * Dialog button listener that only dismisses the AlertDialog given at construction, ignoring the
 * DialogInterface and button index it receives.
 */
package com.evmevik.messenger.chat;

import android.app.AlertDialog;
import android.content.DialogInterface;

class ChatActivity$25 implements DialogInterface.OnClickListener {
    final AlertDialog val$alertDialog;
    final ChatActivity activity;

    ChatActivity$25(ChatActivity chatActivity, AlertDialog alertDialog) {
        this.activity = chatActivity;
        this.val$alertDialog = alertDialog;
    }

    public void onClick(DialogInterface dialog, int which) {
        this.val$alertDialog.dismiss();
    }
}
