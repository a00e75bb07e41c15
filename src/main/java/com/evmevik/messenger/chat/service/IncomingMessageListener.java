/*
 * Turns incoming chat packets into stored messages, conversation-list updates, receipts,
 * broadcasts and notifications. processPacket only posts an IncomingPacketTask to the handler.
 * That task copies extension values into this listener's mutable fields and then calls
 * handleTextMessage, handleFileMessage or handleLocationMessage. Each handler does nothing when
 * database.chatMessageExists already reports the message id for the conversation. Otherwise it
 * inserts the chat row and checks whether the KEY_LAST_ID_ preference equals the conversation id:
 * on a match it sends a read receipt (or notifies when the app is not active), broadcasts the
 * message and may play a tone, otherwise it queues a pending entry and notifies. Last, each
 * handler updates or inserts the conversation row and sets its unread count.
 */
package com.evmevik.messenger.chat.service;

import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.preference.PreferenceManager;

import com.Hala.Messenger.R;
import com.evmevik.messenger.ApplicationContext;
import com.evmevik.messenger.chat.ChatActivity;
import com.evmevik.messenger.chat.ChatBaseAdapter;
import com.evmevik.messenger.chat.MessageObject;
import com.evmevik.messenger.chat.utils.ImageLoader;
import com.evmevik.messenger.chat.utils.MessageDispatcher;
import com.evmevik.messenger.chat.utils.SoundPlayer;
import com.evmevik.messenger.emojikeyboard.EmojiConverter;
import com.evmevik.messenger.provider.MessengerDatabase;
import com.evmevik.messenger.utils.AppUtils;

import java.net.SocketTimeoutException;
import java.util.ArrayList;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.util.StringUtils;

/**
 * Implements Smack's PacketListener, and each instance also holds the scratch fields that
 * IncomingPacketTask fills for the packet it is processing, so the listener and its tasks share
 * state through this object.
 */
public class IncomingMessageListener implements
        PacketListener {

    /**
     * Supplies receipts, broadcasts, preferences and the package name; each handler also uses it
     * as the context for notifications.
     */
    Messages_service service;
    /**
     * Every packet is processed on this handler's thread, one posted task after another, so the
     * scratch fields below are not written by two tasks at once.
     */
    Handler handler;
    MessengerDatabase database;
    /**
     * Static, so one queue is shared by every listener instance and outlives any one of them. Each
     * message that is not acknowledged as read appends one ReceivedItem, whatever its
     * conversation. The handlers then copy the whole queue, newest first, into each notification.
     * The capacity of 7 only sizes the first backing array; the list still grows past it.
     */
    public static ArrayList<ReceivedItem> pendingItems = new ArrayList(7);
    MessageObject.MessageState deliveryState = MessageObject.MessageState.SERVER_DELIVERED;
    /**
     * Scratch values written by IncomingPacketTask and then passed back into the handlers as
     * arguments. A field that the current packet does not set keeps the value an earlier packet
     * left. For example, body is set only by the text branch, so a file packet reads the last text
     * body.
     */
    String
        body = "",
        userName   = "",
        deviceName = "",
        fileType = "",
        fileName = "",
        fileSize = "",
        fileLink = "",
        fileThumb = "",
        fileDuration = "0",
        longitude = "",
        latitude = "";
    /**
     * Holds the collaborators only; no listener work happens until processPacket is called.
     */
    public IncomingMessageListener(Messages_service service, MessengerDatabase database, Handler handler) {
        this.service = service;
        this.database = database;
        this.handler = handler;
    }

    @Override
    public void processPacket(Packet packet) {
        // Returns at once and defers all parsing, database work and broadcasting to the handler's
        // thread. The task keeps a reference to the packet until it runs.
        handler.post(new IncomingPacketTask(this, packet));
    }

    /**
     * name is the display name chosen by IncomingPacketTask: either the stored conversation name
     * or the sender's profile name. from is the full sender address, photoUrl is the stored image
     * URL or "0", and xml is the raw packet saved with the chat row. timestamp fills both time
     * columns of the chat row and the conversation's last-message time.
     */
    public void handleTextMessage(String body, String name, String device, String messageId, String from, String xml, String photoUrl, String currentuserName, long timestamp) {

        String fromBareAddress = StringUtils.parseBareAddress(from);

        // The local part, alice in the example, is the conversation id used for every database key
        // and broadcast action. The server part, example.org, is stored as the conversation's
        // domain.
        String conversationID = StringUtils.parseName(from);
        String domain = StringUtils.parseServer(from);
        // The escaped body feeds the chat row and the preview after EmojiConverter.convertEmoji,
        // and goes into the MessageObject without that conversion. Notification items get the raw
        // body instead.
        String escapedBody = AppUtils.escapeTokens(body);
        // The duplicate check guards everything below. If the id is already stored, nothing is
        // written, broadcast or notified, and the unread count is not raised.
        boolean isNewChat = !database.chatMessageExists(conversationID, messageId);

        if (isNewChat) {
            // save to db
            database.insertChat(conversationID, AppUtils.escapeTokens(name), "userDeviceName", messageId,
                    ChatActivity.Type.received.ordinal(), ChatBaseAdapter.RowType.LEFT_CHAT_TEXT.toString(), EmojiConverter.convertEmoji(escapedBody),
                    MessageObject.MessageState.RECEIVED.ordinal(), "", "", "", "", "", ChatBaseAdapter.FileStatus.NOT_FILE.ordinal(), "0.0", "0.0",xml, "" + timestamp,"" + timestamp);




            // The same preference comparison is repeated for the conversation row below. A match
            // means the message is broadcast for display and the unread count is written as "0"
            // rather than incremented.
            if( AppUtils.getPrefString(service, "KEY_LAST_ID_").equals(conversationID)){
                try {
                    // When ApplicationContext reports the app active, the message is acknowledged
                    // as read at once. Otherwise it is treated like a message for another
                    // conversation: recorded as pending and shown in a notification.
                    if( ApplicationContext.isActive() ){
                        this.service.sendReceipt(messageId, fromBareAddress, "read");
                    }else {
                        database.insertPending(conversationID, messageId);
                        // This add happens before the copy, so the new message is always the first
                        // entry of the list handed to the notification.
                        pendingItems.add(new ReceivedItem(this, name, body));
                        ReceivedItem[] list = new ReceivedItem[pendingItems.size()];
                        // The loop copies pendingItems in reverse. With items [A, B, C], c starts
                        // at 2 and i at 0, which fills list as [C, B, A].
                        int c = pendingItems.size() - 1;
                        int i = 0;
                        while ( c >= 0){
                            list[i] = pendingItems.get(c);
                            i++;
                            c--;
                        }

                        // The notification receives every queued item, including items added for
                        // other conversations. The sender name is unescaped for display.
                        MessageDispatcher.showNotification(service, conversationID, list, AppUtils.unescapeTokens(name), "mo", domain);
                    }

                } catch (SocketTimeoutException e) {
                    // A failed receipt is only logged. The chat row is already stored, and the
                    // broadcast and tone below still run.
                    e.printStackTrace();
                } catch (XMPPException e) {
                    e.printStackTrace();
                }

                // Carries the escaped body and the millisecond timestamp as a decimal string, with
                // NOT_FILE status and the TEXT type ordinal.
                MessageObject message = new MessageObject(fromBareAddress, name, escapedBody, null, timestamp+"", null,
                        messageId, ChatBaseAdapter.FileStatus.NOT_FILE.ordinal(), MessageObject.MessageState.RECEIVED.ordinal(),
                        0, 0, 0, 0.0f,  0, MessageObject.MessageType.TEXT.ordinal(), xml);

                // The action embeds the conversation id, so only a receiver registered for
                // DISPLAY_CHAT_ plus that id gets the message. setPackage limits delivery to this
                // app's package.
                service.sendBroadcast(new Intent("DISPLAY_CHAT_" + conversationID).setPackage(service.getPackageName()).putExtra("BUNDLE_MESSAGE_OBJECT", message));


                // CHAT_TONE defaults to true, so the tone plays unless the stored preference is
                // false.
                if (PreferenceManager.getDefaultSharedPreferences(ApplicationContext.getContext()).getBoolean("CHAT_TONE", true)) {
                    SoundPlayer.playSound(ApplicationContext.getContext(), R.raw.inappsound);
                }

            }else{

                // For any other conversation, the message id is recorded as pending in the
                // database and a notification is shown; no read receipt is sent and no display
                // broadcast happens.
                database.insertPending(conversationID, messageId);
                pendingItems.add(new ReceivedItem(this, name, body));
                ReceivedItem[] list = new ReceivedItem[pendingItems.size()];
                int c = pendingItems.size() - 1;
                int i = 0;
                while ( c >= 0){
                    list[i] = pendingItems.get(c);
                    i++;
                    c--;
                }

                MessageDispatcher.showNotification(service, conversationID, list, AppUtils.unescapeTokens(name), "mo", domain);
            }

            // Columns are read by position (0, 4, 5, 10, 11, 12, 13), so the column order of
            // queryConversationRow must stay as these indices expect.
            Cursor convList = database.queryConversationRow(conversationID);
            try {
                // On a fresh cursor, moveToNext moves to the first row. False means the
                // conversation has no row yet, so one is inserted in the else branch.
                if ( convList.moveToNext() ) {

                    if(AppUtils.getPrefString(service, "KEY_LAST_ID_").equals(conversationID)){
                        // The text path writes the name argument into the conversation, which
                        // replaces the stored name; the file and location paths keep column 2
                        // instead. The new preview and time are written, and the unread count is
                        // reset to "0".
                        database.updateConversation(
                                convList.getLong(0),
                                conversationID,
                                name,
                                "userDeviceName",
                                convList.getString(4),
                                convList.getString(5),
                                EmojiConverter.convertEmoji(escapedBody),
                                "" + timestamp ,
                                "0",
                                "chat_contact",
                                convList.getString(10),
                                convList.getString(11),
                                convList.getString(12),
                                convList.getString(13)
                        );
                    }else{
                        // conversation_nrc holds the unread count as text and must parse as an
                        // int. For example, "3" is written back as "4".
                        int nrc = Integer.parseInt(convList.getString(convList.getColumnIndex("conversation_nrc")));
                        nrc++;

                        database.updateConversation(
                                convList.getLong(0),
                                conversationID,
                                name,
                                "userDeviceName",
                                convList.getString(4),
                                convList.getString(5),
                                EmojiConverter.convertEmoji(escapedBody),
                                "" + timestamp ,
                                "" + nrc ,
                                "chat_contact",
                                convList.getString(10),
                                convList.getString(11),
                                convList.getString(12),
                                convList.getString(13)
                        );
                        // update_conv_list goes out only in the two branches that raise the unread
                        // count: here, and after a new row is inserted with "1".
                        Intent intent = new Intent("update_conv_list");
                        service.sendBroadcast(intent);
                    }
                } else {
                    // A new conversation row starts with unread count "0" when it matches the
                    // preference. Otherwise it starts at "1", which counts this message.
                    if(AppUtils.getPrefString(service, "KEY_LAST_ID_").equals(conversationID)){

                        database.insertConversation(

                                conversationID,
                                name,
                                "userDeviceName",
                                photoUrl,
                                domain,
                                EmojiConverter.convertEmoji(escapedBody),
                                "" + timestamp ,
                                "0",
                                "chat_contact",
                                "mo",
                                "voipserver","", "0"
                        );
                    }else{
                        database.insertConversation(

                                conversationID,
                                name,
                                "userDeviceName",
                                photoUrl,
                                domain,
                                EmojiConverter.convertEmoji(escapedBody),
                                "" + timestamp ,
                                "1",
                                "chat_contact",
                                "mo",
                                "voipserver","", "0"
                        );
                        Intent intent = new Intent("update_conv_list");
                        service.sendBroadcast(intent);
                    }

                }
            } finally {
                // The finally block releases the cursor even when an update throws, for example on
                // a non-numeric conversation_nrc.
                if (convList != null) {
                    convList.close();
                }
            }
        }
    }

    /**
     * Follows the same flow as handleTextMessage for a shared location. The chat body packs four
     * fields as longitude%%latitude%%name%%address, for example 13.40%%52.52%%Cafe%%Main St 1.
     * Longitude and latitude are also stored in their own columns. Previews and notifications show
     * the localized location_received string instead of the coordinates.
     */
    public void handleLocationMessage(
            String longitude,
            String latitude,
            String location_name,
            String location_address,
            String name,
            String device,
            String messageId,
            String from,
            String xml,
            String photoUrl,
            String currentuserName,
            long timestamp) {

        String fromBareAddress = StringUtils.parseBareAddress(from);

        String conversationID = StringUtils.parseName(from);
        String domain = StringUtils.parseServer(from);

        // The check covers the whole method, so a repeated location adds no second row and does
        // not raise the unread count.
        boolean isNewChat = !database.chatMessageExists(conversationID, messageId);

        if (isNewChat) {
            // save to db
            database.insertChat(conversationID, AppUtils.escapeTokens(name), "userDeviceName", messageId,
                    ChatActivity.Type.received.ordinal(), ChatBaseAdapter.RowType.LEFT_CHAT_LOCATION.toString(),
                    longitude + "%%" + latitude  + "%%" + location_name + "%%" + location_address ,
                    MessageObject.MessageState.RECEIVED.ordinal(), "", "", "", "", "", ChatBaseAdapter.FileStatus.NOT_FILE.ordinal(),
                    longitude, latitude,xml, "" + timestamp,"" + timestamp);


            if( AppUtils.getPrefString(service, "KEY_LAST_ID_").equals(conversationID)){
                try {
                    if( ApplicationContext.isActive() ){
                        // Receipt failures in this block are only logged, and the broadcast below
                        // still runs.
                        this.service.sendReceipt(messageId, fromBareAddress, "read");
                    }else {
                        database.insertPending(conversationID, messageId);
                        pendingItems.add(new ReceivedItem(this, name, ApplicationContext.getContext().getResources().getString(R.string.location_received)));
                        ReceivedItem[] list = new ReceivedItem[pendingItems.size()];
                        int c = pendingItems.size() - 1;
                        int i = 0;
                        while ( c >= 0){
                            list[i] = pendingItems.get(c);
                            i++;
                            c--;
                        }

                        MessageDispatcher.showNotification(service, conversationID, list, AppUtils.unescapeTokens(name), "mo", domain);
                    }
                } catch (SocketTimeoutException e) {
                    e.printStackTrace();
                } catch (XMPPException e) {
                    e.printStackTrace();
                }


                // The timestamp here goes through AppUtils.formatTimestamp before reaching the
                // receiver, while the text and file objects carry the raw millisecond string.
                MessageObject

                        object = new MessageObject(

                        fromBareAddress,

                        name,

                        longitude + "%%" + latitude  + "%%" + location_name + "%%" + location_address,

                        null,

                        AppUtils.formatTimestamp(timestamp),

                        null,

                        messageId,

                        ChatBaseAdapter.FileStatus.NOT_FILE.ordinal(),

                        MessageObject.MessageState.RECEIVED.ordinal(),

                        0, 0, 0, 0.0f,  0,

                        MessageObject.MessageType.LOCATION.ordinal(),

                        xml);


                // Location messages use their own action, ACTION_LOCATION_RECEIVED_ plus the
                // conversation id, so a receiver listening only for DISPLAY_CHAT_ does not get
                // them.
                service.sendBroadcast(new Intent("ACTION_LOCATION_RECEIVED_" + conversationID).setPackage(service.getPackageName()).putExtra("BUNDLE_MESSAGE_OBJECT", object));


                if (PreferenceManager.getDefaultSharedPreferences(ApplicationContext.getContext()).getBoolean("CHAT_TONE", true)) {
                    SoundPlayer.playSound(ApplicationContext.getContext(), R.raw.inappsound);
                }

            }else{
                database.insertPending(conversationID, messageId);
                pendingItems.add(new ReceivedItem(this, name, ApplicationContext.getContext().getResources().getString(R.string.location_received)));
                ReceivedItem[] list = new ReceivedItem[pendingItems.size()];
                int c = pendingItems.size() - 1;
                int i = 0;
                while ( c >= 0){
                    list[i] = pendingItems.get(c);
                    i++;
                    c--;
                }

                MessageDispatcher.showNotification(service, conversationID, list, AppUtils.unescapeTokens(name), "mo", domain);
            }

            Cursor convList = database.queryConversationRow(conversationID);
            try {
                if ( convList.moveToNext() ) {

                    if(AppUtils.getPrefString(service, "KEY_LAST_ID_").equals(conversationID)){
                        // Keeps the stored name from column 2 and writes location_received as the
                        // preview; the unread count is reset to "0".
                        database.updateConversation(
                                convList.getLong(0),
                                conversationID,
                                convList.getString(2),
                                "userDeviceName",
                                convList.getString(4),
                                convList.getString(5),
                                ApplicationContext.getContext().getResources().getString(R.string.location_received),
                                "" + timestamp ,
                                "0",
                                "chat_contact",
                                convList.getString(10),
                                convList.getString(11),
                                convList.getString(12),
                                convList.getString(13)
                        );
                    }else{
                        // Same unread-count increment as the text path. For example, a stored "0"
                        // becomes "1".
                        int nrc = Integer.parseInt(convList.getString(convList.getColumnIndex("conversation_nrc")));
                        nrc++;

                        database.updateConversation(
                                convList.getLong(0),
                                conversationID,
                                convList.getString(2),
                                "userDeviceName",
                                convList.getString(4),
                                convList.getString(5),
                                ApplicationContext.getContext().getResources().getString(R.string.location_received),
                                "" + timestamp ,
                                "" + nrc ,
                                "chat_contact",
                                convList.getString(10),
                                convList.getString(11),
                                convList.getString(12),
                                convList.getString(13)
                        );
                        Intent intent = new Intent("update_conv_list");
                        service.sendBroadcast(intent);
                    }
                } else {
                    // As in the text path, a new row starts at "0" on a preference match and at
                    // "1" otherwise.
                    if(AppUtils.getPrefString(service, "KEY_LAST_ID_").equals(conversationID)){

                        database.insertConversation(

                                conversationID,
                                name,
                                "userDeviceName",
                                photoUrl,
                                domain,
                                ApplicationContext.getContext().getResources().getString(R.string.location_received),
                                "" + timestamp ,
                                "0",
                                "chat_contact",
                                "mo",
                                "voipserver","", "0"
                        );
                    }else{
                        database.insertConversation(

                                conversationID,
                                name,
                                "userDeviceName",
                                photoUrl,
                                domain,
                                ApplicationContext.getContext().getResources().getString(R.string.location_received),
                                "" + timestamp ,
                                "1",
                                "chat_contact",
                                "mo",
                                "","", "0"
                        );
                        Intent intent = new Intent("update_conv_list");
                        service.sendBroadcast(intent);
                    }

                }
            } finally {
                if (convList != null) {
                    convList.close();
                }
            }
        }
    }

    /**
     * Handles a shared file. Its metadata comes from the file extension, already copied into the
     * arguments. The chat row is stored with FILE_PENDING status and a localized preview text in
     * place of a message body.
     */
    public void handleFileMessage(String body,
                                  String name,
                                  String device,
                                  String messageId,
                                  String from,
                                  String xml,
                                  String photoUrl,
                                  String fileType,
                                  String fileName,
                                  String fileSize,
                                  String fileLink,
                                  String fileThumb,
                                  String fileDuration,
                                  String currentuserName,
                                  long timestamp) {

        String fromBareAddress = StringUtils.parseBareAddress(from);
        String conversationID = StringUtils.parseName(from);
        String domain = StringUtils.parseServer(from);

        String mBody = "";
        int type = 0;

        // fileType chooses both the preview string and the MessageType ordinal, compared without
        // regard to case. For example, "Image" yields image_received and IMAGE. fileType must not
        // be null, since the first equalsIgnoreCase call dereferences it.
        if (fileType.equalsIgnoreCase("image")) {
            mBody = ApplicationContext.getContext().getString(R.string.image_received) ;
            // For images and videos, the base64 thumbnail is written under the message id. This
            // happens before the duplicate check, so it runs even for a message that is already
            // stored.
            ImageLoader.writeBase64File(fileThumb, messageId);
            type = MessageObject.MessageType.IMAGE.ordinal();
        } else if (fileType.equalsIgnoreCase("recorder")) {
            mBody = ApplicationContext.getContext().getString(R.string.recording_received);
            type = MessageObject.MessageType.RECORDER.ordinal();
        }else if (fileType.equalsIgnoreCase("audio") ){
            mBody = ApplicationContext.getContext().getString(R.string.audio_received);
            type = MessageObject.MessageType.AUDIO.ordinal();
        }else if (fileType.equalsIgnoreCase("video")) {
            mBody = ApplicationContext.getContext().getString(R.string.video_received);
            ImageLoader.writeBase64File(fileThumb, messageId);
            type = MessageObject.MessageType.VIDEO.ordinal();
        } else if (fileType.equalsIgnoreCase("document")) {
            // "document" and any unrecognised type share FILE and file_received. Only the chat row
            // type from fileRowType tells them apart.
            type = MessageObject.MessageType.FILE.ordinal();
            mBody =ApplicationContext.getContext().getString(R.string.file_received);
        } else {
            type = MessageObject.MessageType.FILE.ordinal();
            mBody =ApplicationContext.getContext().getString(R.string.file_received);
        }

        boolean isNewChat = !database.chatMessageExists(conversationID, messageId);

        // The chat row gets its layout from fileRowType. Its name, size, link and duration columns
        // are filled from the extension values.
        if (isNewChat) {
            // save to db
            database.insertChat(conversationID, AppUtils.escapeTokens(name), "userDeviceName", messageId,
                    ChatActivity.Type.received.ordinal(), fileRowType(fileType), mBody,
                    MessageObject.MessageState.RECEIVED.ordinal(), fileName, fileSize, fileLink,  "",fileDuration, ChatBaseAdapter.FileStatus.FILE_PENDING.ordinal(),
                    "0.0", "0.0", xml, "" + timestamp, "" + timestamp);




            if( AppUtils.getPrefString(service, "KEY_LAST_ID_").equals(conversationID)){
                try {
                    if( ApplicationContext.isActive() ){
                        // Receipt failures are only logged. Parsing, the broadcast and the tone
                        // below still run.
                        this.service.sendReceipt(messageId, fromBareAddress, "read");
                    }else {
                        database.insertPending(conversationID, messageId);
                        pendingItems.add(new ReceivedItem(this, name, mBody));
                        ReceivedItem[] list = new ReceivedItem[pendingItems.size()];
                        int c = pendingItems.size() - 1;
                        int i = 0;
                        while ( c >= 0){
                            list[i] = pendingItems.get(c);
                            i++;
                            c--;
                        }

                        MessageDispatcher.showNotification(service, conversationID, list, AppUtils.unescapeTokens(name), "mo", domain);
                    }
                } catch (SocketTimeoutException e) {
                    e.printStackTrace();
                } catch (XMPPException e) {
                    e.printStackTrace();
                }


                // fileSize arrives as text. "20480" gives 20480, while "20 KB" or null leaves the
                // default 0 through the caught NumberFormatException.
                int fs = 0;

                try{

                    fs = Integer.parseInt(fileSize);

                }catch (NumberFormatException e){
                    // size stays 0 when not numeric
                }

                // IncomingPacketTask turns a missing duration into "0"; a non-numeric value
                // leaves the duration at 0.
                int fd = 0;

                try{

                    fd = Integer.parseInt(fileDuration);

                }catch (NumberFormatException e){
                    // duration stays 0 when not numeric
                }

                // The object carries an empty body, the file link, the parsed size and duration,
                // FILE_PENDING status and the MessageType chosen above.
                MessageObject

                        object = new MessageObject(

                        fromBareAddress,

                        name,

                        "",

                        "",

                        timestamp+ "",

                        fileLink,

                        messageId,

                        ChatBaseAdapter.FileStatus.FILE_PENDING.ordinal(),

                        MessageObject.MessageState.RECEIVED.ordinal(),

                        0,

                        fs,

                        fd,

                        0.0f,
                        0,
                        type,
                        xml
                );


                // DISPLAY_FILE_ broadcasts also carry the raw fileType string as BUNDLE_FILETYPE_
                // beside the message object.
                service.sendBroadcast(new Intent("DISPLAY_FILE_" + conversationID).setPackage(service.getPackageName()).putExtra("BUNDLE_MESSAGE_OBJECT", object).putExtra("BUNDLE_FILETYPE_", fileType));

                if (PreferenceManager.getDefaultSharedPreferences(ApplicationContext.getContext()).getBoolean("CHAT_TONE", true)) {
                    SoundPlayer.playSound(ApplicationContext.getContext(), R.raw.inappsound);
                }
            }else{
                database.insertPending(conversationID, messageId);
                pendingItems.add(new ReceivedItem(this, name, mBody));
                ReceivedItem[] list = new ReceivedItem[pendingItems.size()];
                int c = pendingItems.size() - 1;
                int i = 0;
                while ( c >= 0){
                    list[i] = pendingItems.get(c);
                    i++;
                    c--;
                }

                MessageDispatcher.showNotification(service, conversationID, list, AppUtils.unescapeTokens(name), "mo", domain);
            }

            Cursor convList = database.queryConversationRow(conversationID);
            try {
                if ( convList.moveToNext() ) {
                    if(AppUtils.getPrefString(service, "KEY_LAST_ID_").equals(conversationID)){
                        // The file path writes the domain parsed from the sender address in place
                        // of stored column 5, and keeps the stored name from column 2.
                        database.updateConversation(
                                convList.getLong(0),
                                conversationID,
                                convList.getString(2),
                                "userDeviceName",
                                convList.getString(4),
                                domain,
                                mBody,
                                "" + timestamp,
                                "0",
                                "chat_contact",
                                convList.getString(10),
                                convList.getString(11),
                                convList.getString(12),
                                convList.getString(13)
                        );
                    }else{
                        // Same unread-count increment as the text path; the column must hold a
                        // decimal integer.
                        int nrc = Integer.parseInt(convList.getString(convList.getColumnIndex("conversation_nrc")));
                        nrc++;

                        database.updateConversation(
                                convList.getLong(0),
                                conversationID,
                                convList.getString(2),
                                "userDeviceName",
                                convList.getString(4),
                                domain,
                                mBody,
                                "" + timestamp ,
                                "" + nrc ,
                                "chat_contact",
                                convList.getString(10),
                                convList.getString(11),
                                convList.getString(12),
                                convList.getString(13));

                        Intent intent = new Intent("update_conv_list");
                        service.sendBroadcast(intent);
                    }

                } else {
                    if(AppUtils.getPrefString(service, "KEY_LAST_ID_").equals(conversationID)){
                        // New conversations created from files pass "mo" followed by two empty
                        // strings where the text path passes "mo" and "voipserver".
                        database.insertConversation(
                                conversationID,
                                name,
                                "userDeviceName",
                                photoUrl,
                                domain,
                                mBody,
                                "" + timestamp,
                                "0",
                                "chat_contact",
                                "mo","", "", "0"
                        );
                    }else{
                        database.insertConversation(
                                conversationID,
                                name,
                                "userDeviceName",
                                photoUrl,
                                domain,
                                mBody,
                                "" + timestamp,
                                "1",
                                "chat_contact",
                                "mo","", "", "0"
                        );
                        Intent intent = new Intent("update_conv_list");
                        service.sendBroadcast(intent);
                    }

                }
            } finally {
                if (convList != null) {
                    convList.close();
                }
            }
        }
    }


    /**
     * Maps a file type to the row layout, ignoring case as the preview text does. Any other value
     * maps to LEFT_CHAT_FILE. The type must not be null.
     */
    public String fileRowType(String type){

        String rowType = "";

        // This chain must stay in step with the one in handleFileMessage, where the same five
        // names choose the preview text and the MessageType.
        if (type.equalsIgnoreCase("image") ){

            rowType = ChatBaseAdapter.RowType.LEFT_CHAT_IMAGE.toString();

        }else if ( type.equalsIgnoreCase("recorder") ){

            rowType = ChatBaseAdapter.RowType.LEFT_CHAT_RECORD.toString();

        }else if ( type.equalsIgnoreCase("audio") ){

            rowType = ChatBaseAdapter.RowType.LEFT_CHAT_AUDIO.toString();

        }else if ( type.equalsIgnoreCase("video") ){

            rowType = ChatBaseAdapter.RowType.LEFT_CHAT_VIDEO.toString();

        }else if ( type.equalsIgnoreCase("document") ){

            rowType = ChatBaseAdapter.RowType.LEFT_CHAT_DOCUMENT.toString();
        }else{
            rowType = ChatBaseAdapter.RowType.LEFT_CHAT_FILE.toString();
        }

        return rowType;
    }

}
