/*
 * Runnable posted by the load-more click listener; it calls the activity's loadMoreMessages.
 */
package com.evmevik.messenger.chat;

class ChatActivity$32$1 implements Runnable {
    final ChatActivity$32 clickListener;

    ChatActivity$32$1(ChatActivity$32 chatActivity_32) {
        this.clickListener = chatActivity_32;
    }

    public void run() {
        this.clickListener.activity.loadMoreMessages();
    }
}
