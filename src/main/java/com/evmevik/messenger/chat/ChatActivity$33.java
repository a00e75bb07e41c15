/*
 * Click listener that posts addToContacts to a Handler on the current thread, so it runs after the
 * click handling returns.
 */
package com.evmevik.messenger.chat;

import android.os.Handler;
import android.view.View;

class ChatActivity$33 implements View.OnClickListener {
    final ChatActivity activity;

    ChatActivity$33(ChatActivity chatActivity) {
        this.activity = chatActivity;
    }

    public void onClick(View v) {
        new Handler().post(new ChatActivity$33$1(this));
    }
}
