/*
 * Send button listener that posts the send logic in ChatActivity$34$1 to the main thread through
 * MediaHelper.postToMainThread.
 */
package com.evmevik.messenger.chat;

import android.view.View;

class ChatActivity$34 implements View.OnClickListener {
    final ChatActivity activity;

    ChatActivity$34(ChatActivity chatActivity) {
        this.activity = chatActivity;
    }

    public void onClick(View v) {
        MediaHelper.postToMainThread(new ChatActivity$34$1(this));
    }
}
