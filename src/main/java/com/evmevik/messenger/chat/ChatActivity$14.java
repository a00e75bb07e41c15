/*
 * Runnable that sends a "paused" chat-state packet to the contact over XMPP once enough time has
 * passed since lastTypingTime. The pausedStateSent flag lets only one paused packet out until
 * other code clears it.
 */
package com.evmevik.messenger.chat;

import android.util.Log;

import com.evmevik.messenger.chat.service.Messages_service;

import java.net.SocketTimeoutException;

import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.ChatState;
import org.jivesoftware.smackx.packet.ChatStateExtension;

class ChatActivity$14 implements Runnable {
    final ChatActivity activity;

    ChatActivity$14(ChatActivity chatActivity) {
        this.activity = chatActivity;
    }

    public void run() {
        // Passes when more than typingTimeout minus 500 ms has elapsed since lastTypingTime; with
        // a timeout of 3000 it passes 2500 ms after that time.
        if (System.currentTimeMillis() > (this.activity.lastTypingTime + this.activity.typingTimeout) - 500 && !this.activity.pausedStateSent) {
            this.activity.pausedStateSent = true;
            Log.e("ChatStateExtension", "ChatState.paused");
            // The address is contactId@serverName, and the packet ID is fixed to "ChatState".
            Message message = new Message(this.activity.contactId + "@" + this.activity.serverName, Message.Type.chat);
            message.setPacketID("ChatState");
            message.addExtension(new ChatStateExtension(ChatState.paused));
            try {
                // Send errors are ignored and the flag stays set, so no second attempt is made.
                Messages_service.sendPacket(message);
            } catch (XMPPException e) {
            } catch (SocketTimeoutException e2) {
            }
        }
    }
}
