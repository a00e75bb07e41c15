/*
 * Click listener that posts loadMoreMessages to a Handler on the current thread, so it runs after
 * the click handling returns.
 */
package com.evmevik.messenger.chat;

import android.os.Handler;
import android.view.View;

class ChatActivity$32 implements View.OnClickListener {
    final ChatActivity activity;

    ChatActivity$32(ChatActivity chatActivity) {
        this.activity = chatActivity;
    }

    public void onClick(View v) {
        new Handler().post(new ChatActivity$32$1(this));
    }
}
