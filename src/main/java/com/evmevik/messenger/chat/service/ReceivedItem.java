/*
 * Holds a sender name and preview text for one pendingItems entry, which the listener's handlers
 * pass to MessageDispatcher.showNotification newest first.
 */
package com.evmevik.messenger.chat.service;

public class ReceivedItem{

    final IncomingMessageListener owner;
    public String name, message;
    public ReceivedItem(IncomingMessageListener owner, String name, String message){
        this.owner      = owner;
        this.name       = name;
        this.message    = message;
    }

    public String getName() {
        return name;
    }

    public String getMessage() {
        return message;
    }
}
