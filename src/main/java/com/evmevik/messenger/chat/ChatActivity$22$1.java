/*
 * Runnable posted by the delete dialog's click handler; it passes that handler's selected items to
 * the activity's deleteSelected.
 */
package com.evmevik.messenger.chat;

class ChatActivity$22$1 implements Runnable {
    final ChatActivity$22 dialogListener;

    ChatActivity$22$1(ChatActivity$22 chatActivity_22) {
        this.dialogListener = chatActivity_22;
    }

    public void run() {
        this.dialogListener.activity.deleteSelected(this.dialogListener.val$selectedItems);
    }
}
