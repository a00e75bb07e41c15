/*
 * Send logic run on the main thread. A user with blocked equal to 1 gets the unblock dialog.
 * Otherwise clearOnSend just clears the input, and if it is not set the trimmed field text goes to
 * sendTextMessage.
 */
package com.evmevik.messenger.chat;

class ChatActivity$34$1 implements Runnable {
    final ChatActivity$34 clickListener;

    ChatActivity$34$1(ChatActivity$34 chatActivity_34) {
        this.clickListener = chatActivity_34;
    }

    public void run() {
        // A null user is treated as not blocked, so sending is not held back.
        if (this.clickListener.activity.user == null || this.clickListener.activity.user.getBlocked().intValue() != 1) {
            if (this.clickListener.activity.clearOnSend) {
                this.clickListener.activity.clearInput();
            } else {
                this.clickListener.activity.sendTextMessage(this.clickListener.activity.chatField.getText().toString().trim());
            }
        } else {
            this.clickListener.activity.showUnblockDialog();
        }
    }
}
