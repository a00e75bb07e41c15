/*
 * Emoji popup dismiss listener: sets emojiPanelSpacer to visibility 8 (View.GONE), so it stops
 * taking layout space.
 */
package com.evmevik.messenger.chat;

import android.widget.PopupWindow;

class ChatActivity$11 implements PopupWindow.OnDismissListener {
    final ChatActivity activity;

    ChatActivity$11(ChatActivity chatActivity) {
        this.activity = chatActivity;
    }

    public void onDismiss() {
        this.activity.emojiPanelSpacer.setVisibility(8);
    }
}
