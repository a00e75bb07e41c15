/*
 * Runnable posted by its click listener; it calls the activity's addToContacts.
 */
package com.evmevik.messenger.chat;

class ChatActivity$33$1 implements Runnable {
    final ChatActivity$33 clickListener;

    ChatActivity$33$1(ChatActivity$33 chatActivity_33) {
        this.clickListener = chatActivity_33;
    }

    public void run() {
        this.clickListener.activity.addToContacts();
    }
}
