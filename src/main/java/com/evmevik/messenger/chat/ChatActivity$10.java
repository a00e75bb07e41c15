/*
 * Click listener that deletes one character in chatField by dispatching a key-down event with key
 * code 67, the platform's delete (backspace) code.
 */
package com.evmevik.messenger.chat;

import android.view.KeyEvent;
import android.view.View;

class ChatActivity$10 implements View.OnClickListener {
    final ChatActivity activity;

    ChatActivity$10(ChatActivity chatActivity) {
        this.activity = chatActivity;
    }

    public void onClick(View v) {
        this.activity.chatField.dispatchKeyEvent(new KeyEvent(0, 0, 0, 67, 0, 0, 0, 0, 6));
    }
}
