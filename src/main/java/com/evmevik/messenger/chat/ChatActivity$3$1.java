package com.evmevik.messenger.chat;

class ChatActivity$3$1 implements Runnable {
    final ChatActivity$3 editorListener;

    ChatActivity$3$1(ChatActivity$3 chatActivity_3) {
        this.editorListener = chatActivity_3;
    }

    /**
     * With clearOnSend set, the input is only cleared and nothing is sent. A blocked contact gets the
     * unblock dialog, as from the send button.
     */
    public void run() {
        if (this.editorListener.activity.user != null && this.editorListener.activity.user.getBlocked().intValue() == 1) {
            this.editorListener.activity.showUnblockDialog();
        } else if (this.editorListener.activity.clearOnSend) {
            this.editorListener.activity.clearInput();
        } else {
            // Sends the text with surrounding whitespace trimmed.
            this.editorListener.activity.sendTextMessage(this.editorListener.activity.chatField.getText().toString().trim());
        }
    }
}
