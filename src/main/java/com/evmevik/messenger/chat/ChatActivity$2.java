/*
 * Focus listener for the input field. When it gains focus while the emoji popup is open, the popup
 * is closed and the emoji button returns to its smiles icon, so button and popup stay in step.
 */
package com.evmevik.messenger.chat;

import android.view.View;

import com.Hala.Messenger.R;

class ChatActivity$2 implements View.OnFocusChangeListener {
    final ChatActivity activity;

    ChatActivity$2(ChatActivity chatActivity) {
        this.activity = chatActivity;
    }

    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus && this.activity.emojiPopup.isShowing()) {
            this.activity.emojiPopup.dismiss();
            this.activity.insertEmoButton.setImageResource(R.drawable.ic_msg_panel_smiles);
        }
    }
}
