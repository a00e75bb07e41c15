/*
 * Editor-action listener for the input field. A key event with code 66 (Enter) posts the send
 * runnable to the main thread and consumes the action.
 */
package com.evmevik.messenger.chat;

import android.view.KeyEvent;
import android.widget.TextView;

class ChatActivity$3 implements TextView.OnEditorActionListener {
    final ChatActivity activity;

    ChatActivity$3(ChatActivity chatActivity) {
        this.activity = chatActivity;
    }

    public boolean onEditorAction(TextView view, int i, KeyEvent keyEvent) {
        // IME actions that come with a null event, such as a soft-keyboard action button, return
        // false and are not handled.
        if (keyEvent == null || keyEvent.getKeyCode() != 66) {
            return false;
        }
        MediaHelper.postToMainThread(new ChatActivity$3$1(this));
        return true;
    }
}
