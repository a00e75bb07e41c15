/*
 * Processes one incoming packet on the listener's handler thread and routes it to the matching
 * IncomingMessageListener handler. Packets sent from the connection's own address and packets
 * without a body are ignored. Each remaining packet is acknowledged with a "received" receipt,
 * then its sender's conversation is looked up and its extensions are read. For each
 * MessageExtension, the fields of its namespace (text, file or location) are copied into the
 * owner's shared fields before the handler is called. The stored conversation name and image URL
 * are passed when a conversation row is found; otherwise the extension's profile name and "0" are
 * passed.
 */
package com.evmevik.messenger.chat.service;

import android.database.Cursor;
import android.util.Log;

import com.evmevik.messenger.utils.AppLog;
import com.evmevik.messenger.utils.AppUtils;

import java.net.SocketTimeoutException;
import java.util.Collection;

import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.MessageExtension;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.util.StringUtils;

/**
 * One task is created per packet by processPacket and runs once on the handler's thread.
 */
class IncomingPacketTask implements Runnable {

    Packet packet;
    final IncomingMessageListener owner;

    IncomingPacketTask(IncomingMessageListener owner, Packet packet) {
        this.owner  = owner;
        this.packet = packet;
    }

    @Override
    public void run() {

        // Requires a Message packet; the cast throws ClassCastException for any other Packet type.
        Message message = (Message) packet;
        String incomingChatUser = message.getFrom().toString();
        String conversationID = StringUtils.parseName(message.getFrom());
        // This compares the full sender address with the connection's full user address. Only
        // packets from this exact address are dropped, while the same account on another resource
        // is processed.
        if(incomingChatUser.equals(Messages_service.connection.getUser())){

            // we dont do anything;
        }else{

            String body;
            String messageId  = message.getPacketID();
            // The timestamp is the local receive time in milliseconds, not a time read from the
            // packet.
            long timestamp = Math.abs(System.currentTimeMillis());
            // A packet with a null body gets no receipt and reaches no handler.
            if (message.getBody() != null) {

                // Send delivery receipt to server
                try {

                    // No receipt is sent when the packet has no id or when its id is the literal
                    // "ChatState".
                    if ( messageId != null && !messageId.equals("ChatState"))
                        owner.service.sendReceipt(messageId, StringUtils.parseBareAddress(incomingChatUser), "received");


                } catch (SocketTimeoutException e) {
                    // A failed receipt is only logged, and the message is still processed below.
                    e.printStackTrace();
                } catch (XMPPException e) {
                    e.printStackTrace();
                }

                AppLog.errorIfAllowed("!!!!! CHAT RECEIVED !!!!");

                body = message.getBody().toString();
                Log.d("XMPPClient", AppUtils.getPrefString(owner.service, "KEY_LAST_ID_")+" Got text [" + message.getBody() + "] from [" + message.getFrom() + "]");
                Log.d("Packet", packet.toXML().toString() );

                Collection<PacketExtension> extensionCollection = this.packet.getExtensions();
                // A single cursor serves all extensions of the packet. moveToNext advances it, so
                // only the first extension that reads it can see the conversation row; later ones
                // take the no-row branch.
                Cursor convCursor = owner.database.findConversation(conversationID);
                try {
                    for (PacketExtension ext : extensionCollection) {

                        if (ext instanceof MessageExtension) {

                            if (ext.getNamespace().equals(MessageExtension.namespaceTEXT)) {

                                // An empty body makes the text extension a no-op: nothing is
                                // stored or broadcast.
                                if(body == null || body.equals("")){

                                }else{

                                    owner.deviceName = ((MessageExtension) ext).getDevice_name();
                                    owner.userName   = ((MessageExtension) ext).getUser_name();
                                    String profileName = ((MessageExtension) ext).getProfileName();
                                    // owner.body is assigned only here, so file extensions pass on
                                    // whatever body the last text message left.
                                    owner.body       = body;

                                    // With a null cursor, the text and file branches call no
                                    // handler at all, while the location branch below still calls
                                    // one using the profile name.
                                    if(convCursor != null) {
                                        if ( convCursor.moveToNext() ) {
                                            // For a known conversation, the stored name and image
                                            // URL take the place of the extension's profile name.
                                            owner.handleTextMessage(
                                                    owner.body,
                                                    convCursor.getString(convCursor.getColumnIndex("conversation_name")),
                                                    owner.deviceName,
                                                    messageId,
                                                    incomingChatUser,
                                                    packet.toXML(),
                                                    convCursor.getString(convCursor.getColumnIndex("conversation_image_url")),
                                                    owner.userName,
                                                    timestamp
                                            );
                                        }else{
                                            // For an unknown conversation, the extension's profile
                                            // name becomes the display name and "0" is passed as
                                            // the photo URL.
                                            owner.handleTextMessage(
                                                    owner.body,
                                                    profileName,
                                                    owner.deviceName,
                                                    messageId,
                                                    incomingChatUser, packet.toXML(), "0", owner.userName, timestamp );
                                        }
                                    }

                                }

                            } else if (ext.getNamespace().equals(MessageExtension.namespaceFIle)) {
                                owner.deviceName   = ((MessageExtension) ext).getDevice_name();
                                owner.userName     = ((MessageExtension) ext).getUser_name();
                                // All file metadata is copied into owner fields first, and the
                                // handler call below then reads it back from those fields as
                                // arguments.
                                owner.fileType     = ((MessageExtension) ext).getFile_type();
                                owner.fileLink	   = ((MessageExtension) ext).getFile_link();
                                owner.fileName	   = ((MessageExtension) ext).getFile_name();
                                owner.fileSize	   =((MessageExtension) ext).getFile_size();
                                owner.fileThumb	   = ((MessageExtension) ext).getFile_thumb();
                                owner.fileDuration = ((MessageExtension) ext).getFile_duration();

                                if ( owner.fileDuration == null){
                                    owner.fileDuration = "0";
                                }
                                String profileName = ((MessageExtension) ext).getProfileName();

                                // As with text, a null cursor means the file is neither stored nor
                                // notified.
                                if(convCursor != null) {
                                    if ( convCursor.moveToNext() ) {
                                        owner.handleFileMessage(
                                                owner.body,
                                                convCursor.getString(convCursor.getColumnIndex("conversation_name")),
                                                owner.deviceName,
                                                messageId,
                                                incomingChatUser,
                                                packet.toXML(),
                                                convCursor.getString(convCursor.getColumnIndex("conversation_image_url")),
                                                owner.fileType,
                                                owner.fileName,
                                                owner.fileSize,
                                                owner.fileLink,
                                                owner.fileThumb,
                                                owner.fileDuration,
                                                owner.userName,
                                                timestamp    );
                                    }else{
                                        owner.handleFileMessage(
                                                owner.body,
                                                profileName,
                                                owner.deviceName,
                                                messageId,
                                                incomingChatUser,
                                                packet.toXML(),
                                                "0",
                                                owner.fileType,
                                                owner.fileName,
                                                owner.fileSize,
                                                owner.fileLink,
                                                owner.fileThumb,
                                                owner.fileDuration,
                                                owner.userName,
                                                timestamp
                                        );
                                    }
                                }


                            } else if (ext.getNamespace().equals(MessageExtension.namespaceLOCATION)) {
                                owner.deviceName   = ((MessageExtension) ext).getDevice_name();
                                owner.userName     = ((MessageExtension) ext).getUser_name();
                                // Read latitude first, then longitude. handleLocationMessage takes
                                // them in the opposite order, and the arguments below follow that
                                // order.
                                owner.latitude     = ((MessageExtension) ext).getLatitude();
                                owner.longitude    = ((MessageExtension) ext).getLongitude();
                                String profileName = ((MessageExtension) ext).getProfileName();


                                // This combined condition sends a null cursor to the else branch,
                                // so a location is handled even when the lookup returned no
                                // cursor.
                                if ( convCursor != null && convCursor.moveToNext() ) {
                                    owner.handleLocationMessage(
                                            owner.longitude,
                                            owner.latitude,
                                            ((MessageExtension) ext).getLocation_name(),
                                            ((MessageExtension) ext).getLocation_Address(),
                                            convCursor.getString(convCursor.getColumnIndex("conversation_name")),
                                            owner.deviceName,
                                            messageId,
                                            incomingChatUser,
                                            packet.toXML(),
                                            convCursor.getString(convCursor.getColumnIndex("conversation_image_url")),
                                            owner.userName,
                                            timestamp
                                    );
                                }else{
                                    owner.handleLocationMessage(
                                            owner.longitude,
                                            owner.latitude,
                                            ((MessageExtension) ext).getLocation_name() ,
                                            ((MessageExtension) ext).getLocation_Address(),
                                            profileName,
                                            owner.deviceName,
                                            messageId,
                                            incomingChatUser,
                                            packet.toXML(),
                                            "0",
                                            owner.userName,
                                            timestamp

                                    );
                                }
                            }
                        }

                    }

                } finally {
                    // The cursor is closed even when a handler throws, for example on a
                    // non-numeric unread count.
                    if (convCursor != null) {
                        convCursor.close();
                    }
                }

            }
        }
    }
}
