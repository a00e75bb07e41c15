/*
 * processPacket takes the sender's local part as the contact id and looks at every extension of a
 * Message. A DeliveredClientMessage becomes CONTACT_READ or CONTACT_DELIVERED for the receipt's
 * own id. A DeliveredMessage becomes the server-given state for the packet's id. A chat state
 * broadcasts the start or stop of typing for that contact. The static serverState and updateState
 * are shared with DeliveryIqListener; updateState gets the changed ids from MessengerDatabase and
 * broadcasts them under an action that ends in the contact id.
 */
package com.evmevik.messenger.chat.service;

import android.content.Intent;

import com.evmevik.messenger.chat.MessageObject.MessageState;
import com.evmevik.messenger.provider.MessengerDatabase;

import java.util.ArrayList;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.DeliveredClientMessage;
import org.jivesoftware.smack.packet.DeliveredMessage;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.ChatState;
import org.jivesoftware.smackx.packet.ChatStateExtension;

/**
 * Handles the message packets that carry no chat content for IncomingMessageListener: the
 * contact's delivery and read receipts, the server's delivery status and the typing state.
 */
public class MessagePacketListener implements PacketListener {

    final Messages_service service;
    final MessengerDatabase database;

    public MessagePacketListener(Messages_service service, MessengerDatabase database) {
        this.service = service;
        this.database = database;
    }

    @Override
    public void processPacket(Packet packet) {
        // Packets that are not messages, or that have no sender, are dropped, because every result
        // is keyed by contact.
        if (!(packet instanceof Message) || packet.getFrom() == null) {
            return;
        }
        String contactId = StringUtils.parseName(packet.getFrom());
        // Every extension is handled, so one packet can carry several receipts and a chat state at
        // once.
        for (PacketExtension ext : packet.getExtensions()) {
            if (ext instanceof DeliveredClientMessage) {
                DeliveredClientMessage receipt = (DeliveredClientMessage) ext;
                // Any element name other than READ counts as delivered.
                MessageState state = DeliveredClientMessage.READ.equals(receipt.getElementName())
                        ? MessageState.CONTACT_READ : MessageState.CONTACT_DELIVERED;
                // Uses the receipt's id, meaning the message being confirmed, not the id of the
                // packet carrying it.
                updateState(service, database, receipt.getId(), state, contactId);
            } else if (ext instanceof DeliveredMessage) {
                // Here the packet's own id serves as the message id.
                updateState(service, database, packet.getPacketID(), serverState(((DeliveredMessage) ext).getclientStatus()), contactId);
            } else if (ext instanceof ChatStateExtension) {
                String chatState = ext.getElementName();
                // Only composing and paused send broadcasts; other chat states change nothing.
                if (ChatState.composing.name().equals(chatState)) {
                    // The contact id is part of the action, so only a receiver registered for this
                    // contact hears it.
                    service.sendBroadcast(new Intent("ACTION_SHOW_USER_TYPING_" + contactId));
                } else if (ChatState.paused.name().equals(chatState)) {
                    service.sendBroadcast(new Intent("ACTION_SHOW_USER_STOP_TYPING_" + contactId));
                }
            }
        }
    }

    /** The server's ClientStatus names the state reached (SERVER_DELIVERED, CONTACT_BLOCKED, ...). */
    static MessageState serverState(String clientStatus) {
        try {
            // valueOf is case-sensitive and throws for an unknown name, and for null it throws a
            // NullPointerException. Both cases fall back to SERVER_DELIVERED.
            return MessageState.valueOf(clientStatus);
        } catch (RuntimeException e) {
            return MessageState.SERVER_DELIVERED;
        }
    }

    /**
     * Moves the contact's waiting outgoing rows up to messageId into state and tells the open chat
     * which message ids changed.
     */
    static void updateState(Messages_service service, MessengerDatabase database, String messageId, MessageState state, String contactId) {
        // Without an id there is nothing to match, so there is neither a database call nor a
        // broadcast.
        if (messageId == null) {
            return;
        }
        // The returned list goes out as it is, and an empty list still triggers the broadcast.
        ArrayList<String> ids = database.getMessageIdsWithState(messageId, state, contactId);
        String action;
        // The state picks the action prefix; for example, CONTACT_READ for contact 42 sends
        // DISPLAY_READ_42. Blocked and not-found share DISPLAY_NEVER_SENT_, and every other state,
        // SERVER_DELIVERED included, takes the default.
        switch (state) {
            case CONTACT_DELIVERED:
                action = "DISPLAY_DELIVERED_";
                break;
            case CONTACT_READ:
                action = "DISPLAY_READ_";
                break;
            case CONTACT_CHAT_OFF:
                action = "DISPLAY_CHAT_OFF_";
                break;
            case CONTACT_BLOCKED:
            case CONTACT_NOT_FOUND:
                action = "DISPLAY_NEVER_SENT_";
                break;
            default:
                action = "DISPLAY_SERVER_DELIVERED_";
        }
        // Receivers get the changed ids in chat_id_array and the id that triggered the change in
        // BUNDLE_STATE_MESSAGE_ID_.
        service.sendBroadcast(new Intent(action + contactId)
                .putStringArrayListExtra("chat_id_array", ids)
                .putExtra("BUNDLE_STATE_MESSAGE_ID_", messageId));
    }
}
