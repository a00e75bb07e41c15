/*
 * Wraps one writable SQLite database behind helpers for phone contacts, conversations, chat
 * messages, pending entries, recent emoji and a users table. Most chat edits read a row with
 * SELECT *, copy every column back through updateChat with one or two values replaced, and write
 * it by `_id`. Contact sync goes through tbl_contacts_temp: importPhoneContacts fills it from the
 * device, then joins on contactid against tbl_all_contacts find new, renamed and vanished contacts
 * and apply them. Message, file and direction states are stored as enum ordinals, so reordering
 * MessageState, FileStatus or ChatActivity.Type changes what stored rows mean. Class
 * initialization builds the singleton, whose constructor opens the shared static `database` that
 * every method, static or not, uses.
 */
package com.evmevik.messenger.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.ContactsContract;

import com.Hala.Messenger.R;
import com.evmevik.messenger.ApplicationContext;
import com.evmevik.messenger.chat.ChatActivity.Type;
import com.evmevik.messenger.chat.ChatBaseAdapter.FileStatus;
import com.evmevik.messenger.chat.ChatBaseAdapter.RowType;
import com.evmevik.messenger.chat.MessageObject;
import com.evmevik.messenger.chat.MessageObject.MessageState;
import com.evmevik.messenger.chat.MessageObject.MessageType;
import com.evmevik.messenger.model.Contact;
import com.evmevik.messenger.model.UserModel;
import com.evmevik.messenger.utils.AppLog;
import com.evmevik.messenger.utils.AppUtils;

import java.util.ArrayList;

public class MessengerDatabase {

	/**
	 * Built eagerly during class initialization, so the first use of any static member also opens
	 * the database through the constructor.
	 */
	private static final MessengerDatabase instance = new MessengerDatabase();
	static public MessengerDatabase getInstance() {   return instance; }

	/**
	 * Shared by every instance and by the static methods; each call to the public constructor
	 * opens a new helper and replaces this field, and all helpers write through whichever database
	 * was assigned last.
	 */
	public static SQLiteDatabase database;

	/**
	 * Uses the application context rather than a caller's context, so the helper is not tied to
	 * any one screen's lifetime.
	 */
	public MessengerDatabase() {

		MessengerDatabaseHelper mDBHelper = new MessengerDatabaseHelper(ApplicationContext.getContext());
		database = mDBHelper.getWritableDatabase();
	}

	/**
	 * The WHERE clause compares M columns, so rows with no tbl_all_contacts match drop out and the
	 * LEFT JOIN acts as an inner join. Example: temp (7, "X Y", "555") against all (7, "X", "555")
	 * is returned with the temp name "X Y"; a changed mobile is not picked up here.
	 */
	String changedContactsQuery = "SELECT T.name, T.mobile FROM tbl_contacts_temp AS T LEFT JOIN tbl_all_contacts AS M on M.contactid= T.contactid " +
			"where M.name <> T.name and T.mobile = M.mobile";

	/**
	 * Calls must be balanced: every beginTransaction needs an endTransaction, and the work is
	 * committed only if setTransactionSuccessful ran in between; otherwise endTransaction rolls it
	 * back.
	 */
	public void beginTransaction() {
		database.beginTransaction();
	}

	/**
	 * Marks the open transaction for commit; any database write made after this call and before
	 * endTransaction is not allowed by SQLiteDatabase.
	 */
	public void setTransactionSuccessful(){
		database.setTransactionSuccessful();
	}

	/**
	 * Commits if setTransactionSuccessful was called since beginTransaction, otherwise rolls back;
	 * it belongs in a finally block so a thrown exception still closes the transaction.
	 */
	public void endTransaction() {
		database.endTransaction();
	}


	/**
	 * Builds the three columns shared by tbl_contacts_temp and tbl_all_contacts; both tables are
	 * joined on contactid and compared on name and mobile.
	 */
	private ContentValues contactTempValues(String contactid, String name, String mobile){
		ContentValues values = new ContentValues();
		values.put("contactid", contactid);
		values.put("name", name);
		values.put("mobile", mobile);
		return values;
	}

	public long insertContactTemp(String contactid, String name, String mobile){
		ContentValues initialValues = contactTempValues(contactid, name, mobile);
		// SQLiteDatabase.insert returns the new row id, or -1 if the insert failed; no uniqueness
		// check is done here, so importing the same contact twice adds two rows.
		return database.insert("tbl_contacts_temp", null, initialValues);
	}

	//---deletes all rows in the temp contacts table ---
	public boolean clearContactsTemp() {
		// Returns false both on failure and when the table was already empty, since only a
		// positive deleted-row count gives true.
		return database.delete("tbl_contacts_temp", null, null) > 0;
	}

	/*
		all contacts table
	*/

	private ContentValues allContactValues(String contactid, String name, String mobile){
		ContentValues values = new ContentValues();
		values.put("contactid", contactid);
		values.put("name", name);
		values.put("mobile", mobile);
		return values;
	}

	public long insertAllContact(String contactid, String name, String mobile){
		ContentValues initialValues = allContactValues(contactid, name, mobile);
		// Adds a row with no duplicate check; insertNewContacts calls this only for temp rows that
		// had no contactid match in this table.
		return database.insert("tbl_all_contacts", null, initialValues);
	}

	//---deletes all rows in the all contacts table ---
	public boolean clearAllContacts() {
		// Like clearContactsTemp, an already empty table yields false.
		return database.delete("tbl_all_contacts", null, null) > 0;
	}


	/*
		contacts table
	*/
	private ContentValues contactValues(String contactid, String contactmo, String name, String imageurl, String thumburl, String xmppserver, String xmppport, String voipserver,
										String voipport, String idhandset,String userstatus, int isVisible) {
		// The key names are the tbl_contacts column names; voipserver and voipport go to
		// voip_server and voip_port, and isVisible is stored as an int that isContactVisible
		// compares with '1'.
		ContentValues values = new ContentValues();
		values.put("contactid", contactid);
		values.put("contactmo", contactmo);
		values.put("name", name);
		values.put("imageurl", imageurl);
		values.put("thumburl", thumburl);
		values.put("xmppserver", xmppserver);
		values.put("xmppport", xmppport);
		values.put("voip_server", voipserver);
		values.put("voip_port", voipport);
		values.put("idhandset", idhandset);
		values.put("userstatus", userstatus);
		values.put("is_visible", isVisible );
		return values;
	}

	//---updates a contact ---
	public boolean updateContact(long rowId, String contactid, String contactmo, String name, String imageurl, String thumburl, String xmppserver, String xmppport, String voipserver,
							  String voipport, String idhandset,String userstatus, int isVisible) {
		ContentValues args = contactValues(contactid, contactmo, name, imageurl, thumburl, xmppserver, xmppport, voipserver, voipport, idhandset,userstatus, isVisible);
		// The row is chosen by its `_id` alone; every column is overwritten, so any argument
		// passed as null clears that column. Returns true when at least one row changed.
		return database.update("tbl_contacts", args, "_id=" + rowId, null) > 0;
	}

	/**
	 * Changes only the name of an existing contact and forces is_visible to 1; every other column
	 * is read back from the current row and written unchanged. Only the first row with this
	 * contactid is touched, and nothing happens when none exists.
	 */
	public void refreshContact(String contactid, String name) {
		Cursor cursor = queryContact(contactid);
		if(cursor.moveToNext()){

			// Column 0 of SELECT * is taken as the row's `_id`, which updateContact uses as its
			// key.
			updateContact(cursor.getLong(0),
					contactid,
					cursor.getString(cursor.getColumnIndex("contactmo")),
					name,
					cursor.getString(cursor.getColumnIndex("imageurl")),
					cursor.getString(cursor.getColumnIndex("thumburl")),
					cursor.getString(cursor.getColumnIndex("xmppserver")),
					cursor.getString(cursor.getColumnIndex("xmppport")),
					cursor.getString(cursor.getColumnIndex("voip_server")),
					cursor.getString(cursor.getColumnIndex("voip_port")),
					cursor.getString(cursor.getColumnIndex("idhandset")),
					cursor.getString(cursor.getColumnIndex("userstatus")),
					1);
		}
	}

	public Cursor queryContact(String id){
		// Returns an open cursor that the caller must close. String.valueOf on a null id gives the
		// text "null", so a null id matches a stored "null" string rather than SQL NULL.
		return  database.rawQuery("SELECT * FROM tbl_contacts WHERE contactid=?", new String[]{String.valueOf(id)});
	}

	public Cursor findConversation(String id){
		// Same query as queryConversationRow and queryConversationRecord; the caller owns and must
		// close the returned cursor.
		return  database.rawQuery("SELECT * FROM tbl_conversations WHERE conversation_id=?", new String[]{String.valueOf(id)});
	}

	/**
	 * Counts matching rows instead of reading them, so duplicates for one contactid still give
	 * true; an unknown contactid gives a count of 0 and false.
	 */
	public Boolean isContactVisible(String id){
		int count = 0;
		Cursor cursor = database.rawQuery("SELECT COUNT(*) FROM tbl_contacts WHERE contactid=? AND is_visible= '1'", new String[]{String.valueOf(id)});
		while (cursor.moveToNext()) {
			count = cursor.getInt(0);
		}
		cursor.close();
		return count > 0;
	}

    /**
     * Falls back to the localized "available" string only when no row exists; if a row exists its
     * userstatus is returned as is, even when that value is null.
     */
    public String getContactStatus(String id, Context mActivity){
        String status = mActivity.getString(R.string.available);
        Cursor cursor = database.rawQuery("SELECT userstatus FROM tbl_contacts WHERE contactid=?", new String[]{String.valueOf(id)});
        if(cursor.moveToNext()) {
            status = cursor.getString(0);
        }
        cursor.close();
        return status;
    }

	/*
		conversations table
	 */
	private ContentValues conversationValues(String conversation_id, String conversation_name, String conversation_device,
																		String conversation_image_url, String conversation_server,
																		String conversation_chat, String conversation_time,
																		String conversation_nrc, String conversation_type, String conversation_mo,
																		String conversation_voice_server, String location, String conversation_status){
		// Keys are tbl_conversations column names; the location argument goes to the upper-case
		// LOCATION key, and every value is stored as text.
		ContentValues values = new ContentValues();
		values.put("conversation_id", conversation_id);
		values.put("conversation_name", conversation_name);
		values.put("conversation_device", conversation_device);
		values.put("conversation_image_url", conversation_image_url);
		values.put("conversation_server", conversation_server);
		values.put("conversation_chat", conversation_chat);
		values.put("conversation_time", conversation_time);
		values.put("conversation_nrc", conversation_nrc);
		values.put("conversation_type", conversation_type);
		values.put("conversation_mo", conversation_mo);
		values.put("conversation_voice_server", conversation_voice_server);
		values.put("LOCATION", location);
		values.put("conversation_status", conversation_status);
		return values;
	}

	//---insert a conversation into the database---
	public long insertConversation(String conversation_id, String conversation_name, String conversation_device,
								   String conversation_image_url, String conversation_server,
								   String conversation_chat, String conversation_time,
								   String conversation_nrc, String conversation_type, String conversation_mo,
								   String conversation_voice_server, String location, String conversation_status)	{

		ContentValues initialValues = conversationValues(conversation_id, conversation_name, conversation_device,
				conversation_image_url, conversation_server,
				conversation_chat, conversation_time,
				conversation_nrc,  conversation_type,  conversation_mo,
				conversation_voice_server,  location, conversation_status);

		// Unlike updateConversation, a null location is stored here as SQL NULL. Returns the new
		// row id or -1 on failure.
		return database.insert("tbl_conversations", null, initialValues);
	}

	/**
	 * Returns every column of each conversation with this id; callers read `_id` from it to pass
	 * to updateConversation. The cursor must be closed by the caller.
	 */
	public Cursor queryConversationRow(String id){
		return database.rawQuery("SELECT * FROM tbl_conversations WHERE conversation_id=?", new String[]{String.valueOf(id)});
	}

	public Cursor queryConversationRecord(String id){
		return  database.rawQuery("SELECT * FROM tbl_conversations WHERE conversation_id=?", new String[]{String.valueOf(id)});
	}

	//---updates a conversation ---
	public boolean updateConversation(long rowId, String conversation_id, String conversation_name, String conversation_device,
									  String conversation_image_url, String conversation_server,
									  String conversation_chat, String conversation_time,
									  String conversation_nrc, String conversation_type, String conversation_mo,
									  String conversation_voice_server, String location, String conversation_status) {

		// A null location is stored as an empty string on update, so rows changed through this
		// method never hold NULL in LOCATION.
		if(location == null)
			location = "";

		ContentValues args = conversationValues(conversation_id, conversation_name, conversation_device,
				conversation_image_url, conversation_server,
				conversation_chat, conversation_time,
				conversation_nrc,  conversation_type,  conversation_mo,
				conversation_voice_server,  location, conversation_status);
		// Rows are matched by `_id`, not by conversation_id, so the caller first looks the row up
		// and passes its `_id`.
		return database.update("tbl_conversations", args, "_id=" + rowId, null) > 0;
	}

	//---deletes all rows in the conversations table ---
	public boolean clearConversations() {
		// True only if at least one conversation was removed.
		return database.delete("tbl_conversations", null, null) > 0;
	}


	/**
	 * Static so it can be used without getInstance; it still relies on the database the singleton
	 * opened during class initialization.
	 */
	public static boolean conversationExists(String conversationId){
		int count = 0;
		Cursor cursor = database.rawQuery("SELECT COUNT(*) FROM tbl_conversations WHERE conversation_id=?", new String[]{String.valueOf(conversationId)});
		while (cursor.moveToNext()) {
			count = cursor.getInt(0);
		}
		return count > 0;
	}

	/**
	 * A pending row links a remote jid to one message id; rows are later read back newest first by
	 * queryPendingByJid and removed by `_id`.
	 */
	private ContentValues pendingValues(String remoteJid, String messageId){
		ContentValues values = new ContentValues();
		values.put("remote_jid", remoteJid);
		values.put("message_id", messageId);
		return values;
	}

	public long insertPending(String remoteJid, String messageId) {
		ContentValues initialValues = pendingValues(remoteJid, messageId);
		return database.insert("tbl_pending", null, initialValues);
	}

	/**
	 * from_me, message_status and file_status hold enum ordinals (ChatActivity.Type, MessageState,
	 * FileStatus); the other fields are stored as text, including file_size, file_duration and
	 * date_time, which messageFromCursor later parses as numbers.
	 */
	private ContentValues chatValues(String remote_jid, String name, String device, String message_id, int from_me,
									 String chat_type, String chat_body, int message_status, String file_name,
									 String file_size, String file_link, String file_path, String file_duration,
									 int file_status, String longitude, String latitude, String message_stanza,
									 String delay_time, String date_time){
		ContentValues values = new ContentValues();
		values.put("remote_jid", remote_jid);
		values.put("name", name);
		values.put("device", device);
		values.put("message_id", message_id);
		values.put("from_me", from_me);
		values.put("chat_type", chat_type);
		values.put("chat_body", chat_body);
		values.put("message_status", message_status);
		values.put("file_name", file_name);
		values.put("file_size", file_size);
		values.put("file_link", file_link);
		values.put("file_path", file_path);
		values.put("file_duration", file_duration);
		values.put("file_status", file_status);
		values.put("longitude", longitude);
		values.put("latitude", latitude);
		values.put("message_stanza", message_stanza);
		values.put("delay_time", delay_time);
		values.put("date_time", date_time);
		return values;
	}

	//---insert a chat message into the database---
	public long insertChat(String remote_jid, String name, String device, String message_id, int from_me,
						   String chat_type, String chat_body, int message_status, String file_name,
						   String file_size, String file_link, String file_path, String file_duration,
						   int file_status, String longitude, String latitude, String message_stanza,
						   String delay_time, String date_time)
	{
		ContentValues initialValues = chatValues(remote_jid, name, device, message_id, from_me, chat_type, chat_body,
				message_status, file_name, file_size, file_link, file_path, file_duration, file_status,
				longitude, latitude, message_stanza, delay_time, date_time);
		// Does not check for an existing row with the same message_id; chatMessageExists can be
		// called first to avoid duplicates.
		return database.insert("tbl_chat", null, initialValues);
	}

	/**
	 * Builds a tbl_recent_emoji row from an emoji id, its unicode text and a date string.
	 */
	private ContentValues emojiValues(int emojiId, String unicode, String emoji_date){
		ContentValues values = new ContentValues();
		values.put("emoji_id", emojiId);
		values.put("emoji_unicode", unicode);
		values.put("emoji_date", emoji_date);
		return values;
	}

	public long insertRecentEmoji(int emojiId, String unicode, String emoji_date){
		ContentValues initialValues = emojiValues(emojiId,unicode, emoji_date);
		return database.insert("tbl_recent_emoji", null, initialValues);
	}

	public boolean updateRecentEmoji(long rowId, int emojiId, String unicode, String emoji_date){
		ContentValues args = emojiValues(emojiId, unicode, emoji_date);
		// Updates one recent-emoji row by `_id`, replacing all three values; true if a row
		// changed.
		return database.update("tbl_recent_emoji", args, "_id=" + rowId, null) > 0;
	}

	/**
	 * A message counts as present only when both the remote jid and the message id match, so the
	 * same id under another jid returns false.
	 */
	public boolean chatMessageExists(String remote_jid, String message_id){
		int count = 0;
		Cursor cursor = database.rawQuery("SELECT COUNT(*) from tbl_chat where remote_jid = ? and message_id = ?",
				new String[]{String.valueOf(remote_jid), String.valueOf(message_id)});
		while (cursor.moveToNext()) {
			count = cursor.getInt(0);
		}
		cursor.close();
		return count > 0;
	}

	/**
	 * Rewrites every column of the row with this `_id`, so callers must pass the current values
	 * for anything they do not mean to change; the read-modify-write helpers below do this by
	 * copying from a SELECT * cursor. The number of rows changed is not reported.
	 */
	public void updateChat(long rowId,
						   String remote_jid,
						   String name,
						   String device,
						   String message_id,
						   int from_me,
						   String chat_type,
						   String chat_body,
						   int message_status,
						   String file_name,
						   String file_size,
						   String file_link,
						   String file_path,
						   String file_duration,
						   int file_status,
						   String longitude,
						   String latitude,
						   String message_stanza,
						   String delay_time,
						   String date_time) {

		ContentValues values = new ContentValues();
		values.put("remote_jid", remote_jid);
		values.put("name", name);
		values.put("device", device);
		values.put("message_id", message_id);
		values.put("from_me", from_me);
		values.put("chat_type", chat_type);
		values.put("chat_body", chat_body);
		values.put("message_status", message_status);
		values.put("file_name", file_name);
		values.put("file_size", file_size);
		values.put("file_link", file_link);
		values.put("file_path", file_path);
		values.put("file_duration", file_duration);
		values.put("file_status", file_status);
		values.put("longitude", longitude);
		values.put("latitude", latitude);
		values.put("message_stanza", message_stanza);
		values.put("delay_time", delay_time);
		values.put("date_time", date_time);
		database.update("tbl_chat", values, "_id=" + rowId, null);
	}

	/**
	 * Applies a delivery or read receipt to a batch: every outgoing message to jid that is at or
	 * before the receipted message and still in the preceding state moves to messageState. Returns
	 * the message ids that were updated so callers can refresh them.
	 */
	public ArrayList<String> getMessageIdsWithState(String messageId, MessageObject.MessageState messageState, String jid){
		int rowId = 0;
		MessageState phoneState = MessageObject.MessageState.SERVER_DELIVERED;
		MessageState readState = MessageObject.MessageState.CONTACT_DELIVERED;
		MessageState msgState = MessageObject.MessageState.NOT_SENT;

		ArrayList<String> ids = new ArrayList<>();
		Cursor cursor;

		try {
			cursor = database.rawQuery("SELECT * FROM tbl_chat WHERE message_id =?", new String[]{String.valueOf(messageId)});

			// Uses the first row with this message id, by column 0 of SELECT *, as the upper bound
			// on `_id`; with no match the bound stays 0, so the batch queries below match no rows.
			if (cursor.moveToNext()) {
				rowId = cursor.getInt(0);
			}

			// A contact-delivered receipt advances rows that are at SERVER_DELIVERED. Example:
			// outgoing m1 (`_id` 5) and m2 (`_id` 8), both SERVER_DELIVERED, and a receipt for m2
			// give rowId 8; both rows change to CONTACT_DELIVERED and the result is [m1, m2].
			if(messageState.equals(MessageObject.MessageState.CONTACT_DELIVERED)) { //delivered
				cursor = database.rawQuery("SELECT * FROM tbl_chat WHERE message_status =" + phoneState.ordinal() + " AND from_me=" + Type.sent.ordinal()
						+ " AND remote_jid=? AND (file_status = " + FileStatus.NOT_FILE.ordinal() + " OR file_status = " + FileStatus.FILE_COMPLETED.ordinal()
						+ " OR file_status = " + FileStatus.FILE_PLAYING.ordinal() + " OR file_status = " + FileStatus.FILE_PAUSED.ordinal() + ")  AND _id<=" + rowId, new String[]{String.valueOf(jid)});
			} else if(messageState.equals(MessageObject.MessageState.CONTACT_READ)) { //read
				// A read receipt advances rows that are at CONTACT_DELIVERED; only text messages
				// and files that are completed, playing or paused qualify, so transfers still in
				// progress keep their state.
				cursor = database.rawQuery("SELECT * FROM tbl_chat WHERE message_status =" + readState.ordinal() + " AND from_me=" + Type.sent.ordinal()
						+ " AND remote_jid=?"+ " AND (file_status = " + FileStatus.NOT_FILE.ordinal() + " OR file_status = " + FileStatus.FILE_COMPLETED.ordinal()
						+ " OR file_status = " + FileStatus.FILE_PLAYING.ordinal() + " OR file_status = " + FileStatus.FILE_PAUSED.ordinal() + ")  AND _id<=" + rowId, new String[]{String.valueOf(jid)});
			} else if(messageState.equals(MessageObject.MessageState.SERVER_DELIVERED) || messageState.equals(MessageObject.MessageState.CONTACT_BLOCKED)
					|| messageState.equals(MessageObject.MessageState.CONTACT_CHAT_OFF) || messageState.equals(MessageObject.MessageState.CONTACT_NOT_FOUND)){ //not sent
				// Server acknowledgements and the blocked, chat-off and not-found results all
				// advance rows that are at NOT_SENT, using the same file-status filter.
				cursor = database.rawQuery("SELECT * FROM tbl_chat WHERE message_status =" + msgState.ordinal() + " AND from_me=" + Type.sent.ordinal()
						+ " AND remote_jid=?"+ " AND (file_status = " + FileStatus.NOT_FILE.ordinal() + " OR file_status = " + FileStatus.FILE_COMPLETED.ordinal()
						+ " OR file_status = " + FileStatus.FILE_PLAYING.ordinal() + " OR file_status = " + FileStatus.FILE_PAUSED.ordinal() + ")  AND _id<=" + rowId, new String[]{String.valueOf(jid)});
			} else {
				// Any other state leaves no cursor, so the loop below throws and the catch returns
				// a list holding only messageId.
				cursor = null;
			}

			// Each matched row keeps all its columns except message_status, which becomes the new
			// state's ordinal; ids come back in cursor order.
			while (cursor.moveToNext()) {
				ids.add(cursor.getString(cursor.getColumnIndex("message_id")));
				updateChat(cursor.getLong(0),
						cursor.getString(cursor.getColumnIndex("remote_jid")),
						cursor.getString(cursor.getColumnIndex("name")),
						cursor.getString(cursor.getColumnIndex("device")),
						cursor.getString(cursor.getColumnIndex("message_id")),
						cursor.getInt(cursor.getColumnIndex("from_me")),
						cursor.getString(cursor.getColumnIndex("chat_type")),
						cursor.getString(cursor.getColumnIndex("chat_body")),
						messageState.ordinal(),
						cursor.getString(cursor.getColumnIndex("file_name")),
						cursor.getString(cursor.getColumnIndex("file_size")),
						cursor.getString(cursor.getColumnIndex("file_link")),
						cursor.getString(cursor.getColumnIndex("file_path")),
						cursor.getString(cursor.getColumnIndex("file_duration")),
						cursor.getInt(cursor.getColumnIndex("file_status")),
						cursor.getString(cursor.getColumnIndex("longitude")),
						cursor.getString(cursor.getColumnIndex("latitude")),
						cursor.getString(cursor.getColumnIndex("message_stanza")),
						cursor.getString(cursor.getColumnIndex("delay_time")),
						cursor.getString(cursor.getColumnIndex("date_time")));
			}
		}catch(Exception e){
			// On any exception the ids collected so far are kept and the receipted message id is
			// appended, so the caller always gets at least that id.
			ids.add(messageId);
		}

		return ids;
	}

	/**
	 * Deletes every chat row of the jid one `_id` at a time; moveToFirst handles the first row and
	 * the loop the rest, and an empty result deletes nothing.
	 */
	public void deleteChatByJid(String jid){
		Cursor cursor = database.rawQuery("SELECT * FROM tbl_chat WHERE remote_jid =?", new String[]{String.valueOf(jid)});
		if (cursor.moveToFirst()) {
			database.delete("tbl_chat", "_id=" + cursor.getLong(cursor.getColumnIndex("_id")), null);
			while (cursor.moveToNext()) {
				database.delete("tbl_chat", "_id=" + cursor.getLong(cursor.getColumnIndex("_id")), null);
			}
		}
	}
	

	/**
	 * Removes every pending row of this jid, one `_id` at a time.
	 */
	public void deletePendingByJid(String jid){
		Cursor cursor = database.rawQuery("SELECT * FROM tbl_pending WHERE remote_jid =?", new String[]{String.valueOf(jid)});
		while (cursor.moveToNext()) {
			database.delete("tbl_pending", "_id=" + cursor.getLong(cursor.getColumnIndex("_id")), null);
		}
	}

	/**
	 * Removes every conversation row with this conversation_id; duplicates, if any, are all
	 * deleted.
	 */
	public void deleteConversation(String conversationId){
		Cursor cursor = database.rawQuery("SELECT * FROM tbl_conversations WHERE conversation_id =?", new String[]{String.valueOf(conversationId)});
		if (cursor.moveToFirst()) {
			database.delete("tbl_conversations", "_id=" + cursor.getLong(cursor.getColumnIndex("_id")), null);
			while (cursor.moveToNext()) {
				database.delete("tbl_conversations", "_id=" + cursor.getLong(cursor.getColumnIndex("_id")), null);
			}
		}
	}

	//---deletes all rows in the chat ---
	public boolean clearChat() {
		// Deletes all messages of every jid; true only if at least one row was removed.
		return database.delete("tbl_chat", null, null) > 0;
	}

	//---deletes all rows in the pending table ---
	public boolean clearPending() {
		// Deletes all pending entries; true only if at least one row was removed.
		return database.delete("tbl_pending", null, null) > 0;
	}

	/**
	 * Deletes every chat row carrying this message id, whatever its jid.
	 */
	public void deleteChatByMessageId(String messageId){
		Cursor cursor = database.rawQuery("SELECT * FROM tbl_chat WHERE message_id =?", new String[]{String.valueOf(messageId)});
		while (cursor.moveToNext()) {
			database.delete("tbl_chat", "_id=" + cursor.getLong(cursor.getColumnIndex("_id")), null);
		}
	}

	/**
	 * Sets file_status and writes the path argument into the file_link column, keeping file_path
	 * and the other columns; only the first row with this message id changes.
	 */
	public void updateChatStatus(String messageId, FileStatus fileStatus, String path){
		Cursor cursor = database.rawQuery("SELECT * FROM tbl_chat WHERE message_id =?", new String[]{String.valueOf(messageId)});
		if (cursor.moveToNext()) {
			updateChat(cursor.getLong(0),
					cursor.getString(cursor.getColumnIndex("remote_jid")),
					cursor.getString(cursor.getColumnIndex("name")),
					cursor.getString(cursor.getColumnIndex("device")),
					cursor.getString(cursor.getColumnIndex("message_id")),
					cursor.getInt(cursor.getColumnIndex("from_me")),
					cursor.getString(cursor.getColumnIndex("chat_type")),
					cursor.getString(cursor.getColumnIndex("chat_body")),
					cursor.getInt(cursor.getColumnIndex("message_status")),
					cursor.getString(cursor.getColumnIndex("file_name")),
					cursor.getString(cursor.getColumnIndex("file_size")),
					path,
					cursor.getString(cursor.getColumnIndex("file_path")),
					cursor.getString(cursor.getColumnIndex("file_duration")),
					fileStatus.ordinal(),
					cursor.getString(cursor.getColumnIndex("longitude")),
					cursor.getString(cursor.getColumnIndex("latitude")),
					cursor.getString(cursor.getColumnIndex("message_stanza")),
					cursor.getString(cursor.getColumnIndex("delay_time")),
					cursor.getString(cursor.getColumnIndex("date_time")));
		}
	}

	/**
	 * Changes only file_status of the first row with this message id; the finally block closes the
	 * cursor even if the copy throws.
	 */
	public void updateFileStatus(String messageId, FileStatus fileStatus){
		Cursor cursor = database.rawQuery("SELECT * FROM tbl_chat WHERE message_id =?", new String[]{String.valueOf(messageId)});
		try {
			if(cursor.moveToNext()) {
				updateChat(cursor.getLong(0),
						cursor.getString(cursor.getColumnIndex("remote_jid")),
						cursor.getString(cursor.getColumnIndex("name")),
						cursor.getString(cursor.getColumnIndex("device")),
						cursor.getString(cursor.getColumnIndex("message_id")),
						cursor.getInt(cursor.getColumnIndex("from_me")),
						cursor.getString(cursor.getColumnIndex("chat_type")),
						cursor.getString(cursor.getColumnIndex("chat_body")),
						cursor.getInt(cursor.getColumnIndex("message_status")),
						cursor.getString(cursor.getColumnIndex("file_name")),
						cursor.getString(cursor.getColumnIndex("file_size")),
						cursor.getString(cursor.getColumnIndex("file_link")),
						cursor.getString(cursor.getColumnIndex("file_path")),
						cursor.getString(cursor.getColumnIndex("file_duration")),
						fileStatus.ordinal(),
						cursor.getString(cursor.getColumnIndex("longitude")),
						cursor.getString(cursor.getColumnIndex("latitude")),
						cursor.getString(cursor.getColumnIndex("message_stanza")),
						cursor.getString(cursor.getColumnIndex("delay_time")),
						cursor.getString(cursor.getColumnIndex("date_time")));
			}
		}finally{
			if(cursor != null)
				cursor.close();
		}
	}

	/**
	 * Writes fileLink into the file_path column and sets file_status, leaving the file_link column
	 * as stored; only the first matching row is changed.
	 */
	public void updateChatFileLink(String messageId, FileStatus fileStatus, String fileLink){
		Cursor cursor = database.rawQuery("SELECT * FROM tbl_chat WHERE message_id =?", new String[]{String.valueOf(messageId)});
		if (cursor.moveToNext()) {
			updateChat(cursor.getLong(0),
					cursor.getString(cursor.getColumnIndex("remote_jid")),
					cursor.getString(cursor.getColumnIndex("name")),
					cursor.getString(cursor.getColumnIndex("device")),
					cursor.getString(cursor.getColumnIndex("message_id")),
					cursor.getInt(cursor.getColumnIndex("from_me")),
					cursor.getString(cursor.getColumnIndex("chat_type")),
					cursor.getString(cursor.getColumnIndex("chat_body")),
					cursor.getInt(cursor.getColumnIndex("message_status")),
					cursor.getString(cursor.getColumnIndex("file_name")),
					cursor.getString(cursor.getColumnIndex("file_size")),
					cursor.getString(cursor.getColumnIndex("file_link")),
					fileLink,
					cursor.getString(cursor.getColumnIndex("file_duration")),
					fileStatus.ordinal(),
					cursor.getString(cursor.getColumnIndex("longitude")),
					cursor.getString(cursor.getColumnIndex("latitude")),
					cursor.getString(cursor.getColumnIndex("message_stanza")),
					cursor.getString(cursor.getColumnIndex("delay_time")),
					cursor.getString(cursor.getColumnIndex("date_time")));
		}
	}

	//---get unsent outgoing chats ---
	public Cursor queryUnsentChats() {
		// Outgoing messages still at NOT_SENT, restricted to text messages and files that are
		// completed, playing or paused, so transfers in progress are not returned. The caller owns
		// the cursor.
		return database.rawQuery("SELECT * FROM tbl_chat WHERE message_status= " + MessageState.NOT_SENT.ordinal() + " AND from_me = " + Type.sent.ordinal()
				+ " AND (file_status = " + FileStatus.NOT_FILE.ordinal() + " OR file_status = " + FileStatus.FILE_COMPLETED.ordinal()
				+ " OR file_status = " + FileStatus.FILE_PLAYING.ordinal() + " OR file_status = " + FileStatus.FILE_PAUSED.ordinal() + ")", null);
	}

	/**
	 * Converts the cursor's current row, so the caller must already have positioned it. The jid
	 * gets "@" plus domain, a null name becomes "", and date_time must be a numeric string since
	 * Long.parseLong throws on anything else, including null.
	 */
	public MessageObject messageFromCursor(Cursor cursor, String domain) {
		return new MessageObject(cursor.getString(cursor.getColumnIndex("remote_jid"))+ "@" + domain,
				AppUtils.unescapeTokensStrict((cursor.getString(cursor.getColumnIndex("name")) != null) ? cursor.getString(cursor.getColumnIndex("name")) : ""),
				AppUtils.unescapeTokensStrict(cursor.getString(cursor.getColumnIndex("chat_body"))),
				AppUtils.unescapeTokensStrict(cursor.getString(cursor.getColumnIndex("file_path"))),
				AppUtils.formatTimestamp(Long.parseLong(cursor.getString(cursor.getColumnIndex("date_time")))),
				cursor.getString(cursor.getColumnIndex("file_link")),
				cursor.getString(cursor.getColumnIndex("message_id")),
				cursor.getInt(cursor.getColumnIndex("file_status")),
				cursor.getInt(cursor.getColumnIndex("message_status")),
				0,
				cursor.getInt(cursor.getColumnIndex("file_size")),
				cursor.getInt(cursor.getColumnIndex("file_duration")),
				0,
				0,
				chatTypeToMessageType(cursor.getString(cursor.getColumnIndex("chat_type"))),
				cursor.getString(cursor.getColumnIndex("message_stanza")));
	}

	/**
	 * chat_type holds a RowType name; the LEFT and RIGHT variants of each kind map to the same
	 * MessageType. Example: "RIGHT_CHAT_IMAGE" gives IMAGE's ordinal. Any unrecognized name falls
	 * back to FILE, and a null type throws a NullPointerException.
	 */
	public int chatTypeToMessageType(String messageType){
		if(messageType.equals(RowType.LEFT_CHAT_TEXT.toString())||messageType.equals(RowType.RIGHT_CHAT_TEXT.toString()))
			return MessageType.TEXT.ordinal();
		if(messageType.equals(RowType.LEFT_CHAT_IMAGE.toString())||messageType.equals(RowType.RIGHT_CHAT_IMAGE.toString()))
			return MessageType.IMAGE.ordinal();
		if(messageType.equals(RowType.LEFT_CHAT_RECORD.toString())||messageType.equals(RowType.RIGHT_CHAT_RECORD.toString()))
			return MessageType.RECORDER.ordinal();
		if(messageType.equals(RowType.LEFT_CHAT_AUDIO.toString())||messageType.equals(RowType.RIGHT_CHAT_AUDIO.toString()))
			return MessageType.AUDIO.ordinal();
		if(messageType.equals(RowType.LEFT_CHAT_VIDEO.toString())||messageType.equals(RowType.RIGHT_CHAT_VIDEO.toString()))
			return MessageType.VIDEO.ordinal();
		if(messageType.equals(RowType.LEFT_CHAT_LOCATION.toString())||messageType.equals(RowType.RIGHT_CHAT_LOCATION.toString()))
			return MessageType.LOCATION.ordinal();
		if(messageType.equals(RowType.LEFT_CHAT_FILE.toString())||messageType.equals(RowType.RIGHT_CHAT_FILE.toString()))
			return MessageType.FILE.ordinal();
		return MessageType.FILE.ordinal();
	}

	/**
	 * Removes one pending row by `_id`, as read from queryPendingByJid; true if it existed.
	 */
	public boolean deletePending(long rowId) {
		return database.delete("tbl_pending", "_id=" + rowId, null) > 0;
	}

	/**
	 * Returns name, file_path, message_id, chat_type, date_time and remote_jid in slots 0 to 5.
	 * With no row for this message id the cursor stays before the first row and the first
	 * getString throws.
	 */
	public String[] getChatDetails(String messageId){
		String[] array ;
		Cursor cursor = database.rawQuery("SELECT * FROM tbl_chat WHERE message_id=?", new String[]{String.valueOf(messageId)});
		cursor.moveToFirst();
		array = new String[6];
		array[0] = cursor.getString(cursor.getColumnIndex("name"));
		array[1] = cursor.getString(cursor.getColumnIndex("file_path"));
		array[2] = cursor.getString(cursor.getColumnIndex("message_id"));
		array[3]= cursor.getString(cursor.getColumnIndex("chat_type"));
		array[4]= cursor.getString(cursor.getColumnIndex("date_time"));
		array[5] = cursor.getString(cursor.getColumnIndex("remote_jid"));
		cursor.close();
		return array;
	}

	/**
	 * Media here means every chat type except the text and location rows on both sides, so images,
	 * records, audio, video and files are returned.
	 */
	public Cursor queryMediaChats(String remoteJid) {
		return database.rawQuery("SELECT * FROM tbl_chat WHERE remote_jid=? AND chat_type<>'" +
				RowType.LEFT_CHAT_TEXT.toString() + "' AND chat_type<>'" +
				RowType.RIGHT_CHAT_TEXT.toString() + "' AND chat_type<>'" +
                RowType.RIGHT_CHAT_LOCATION.toString() + "' AND chat_type<>'" +
                RowType.LEFT_CHAT_LOCATION.toString() + "'", new String[]{String.valueOf(remoteJid)});
	}

	/**
	 * Returns 0 when the jid has no messages.
	 */
	public int countChats(String remoteJid){
		int count = 0;
		Cursor cursor = database.rawQuery("SELECT COUNT(*) FROM tbl_chat WHERE remote_jid=?", new String[]{String.valueOf(remoteJid)});
		while (cursor.moveToNext()) {
			count = cursor.getInt(0);
		}
		return count;
	}

	//---get one page of chats ---
	public Cursor queryChatPage(String remoteJid, int limit, int position, int offset, int count) {
		// SQLite reads LIMIT a,b as offset a, count b, paging backward from the newest rows.
		// Example: count 50, limit 20: position 1 gives offset 30 (rows 31 to 50 by date_time),
		// position 2 gives offset 10 (rows 11 to 30). A negative offset is treated by SQLite as 0.
		return database.rawQuery("SELECT * FROM tbl_chat WHERE remote_jid=? ORDER BY date_time LIMIT (" + count + "-(" + position + "*" + limit + "))," + limit, new String[]{String.valueOf(remoteJid)});
	}

	//---get all chats of a jid ---
	public Cursor queryChatsByJid(String remoteJid) {
		// Unordered; the caller owns the returned cursor.
		return database.rawQuery("SELECT * FROM tbl_chat WHERE remote_jid=?", new String[]{String.valueOf(remoteJid)});
	}

	/**
	 * Empties chat, conversations, recent emoji, pending and contacts, but leaves
	 * tbl_all_contacts, tbl_contacts_temp and users untouched.
	 */
	public void clearAllTables(){
		database.delete("tbl_chat", null, null);
		database.delete("tbl_conversations", null, null);
		database.delete("tbl_recent_emoji", null, null);
		database.delete("tbl_pending", null, null);
		database.delete("tbl_contacts", null, null);
	}

	//---get all pending rows of a jid ---
	public Cursor queryPendingByJid(String remoteJid) {
		// Newest pending entry first, since `_id` grows with each insert.
		return database.rawQuery("SELECT * FROM tbl_pending WHERE remote_jid=? ORDER BY _id DESC", new String[]{String.valueOf(remoteJid)});
	}

	/**
	 * False when the jid and message id match no row, or when the row's chat type maps to anything
	 * other than TEXT.
	 */
	public boolean isTextMessage(String jid, String messageId){
		Cursor cursor;
		cursor = database.rawQuery("select * from tbl_chat where remote_jid = ? and message_id = ?",
				new String[]{String.valueOf(jid), String.valueOf(messageId)});
		return cursor.moveToNext()
				&& chatTypeToMessageType(cursor.getString(cursor.getColumnIndex("chat_type"))) == MessageType.TEXT.ordinal();
	}





	/**
	 * Replaces file_link and message_stanza of the first row with this message id; every other
	 * column is copied back unchanged.
	 */
	public void updateChatMessage(String messageId, String messageStanza, String fileLink){
		Cursor cursor = database.rawQuery("SELECT * FROM tbl_chat WHERE message_id =?", new String[]{String.valueOf(messageId)});
		if (cursor.moveToNext()) {
			updateChat(cursor.getLong(0),
					cursor.getString(cursor.getColumnIndex("remote_jid")),
					cursor.getString(cursor.getColumnIndex("name")),
					cursor.getString(cursor.getColumnIndex("device")),
					cursor.getString(cursor.getColumnIndex("message_id")),
					cursor.getInt(cursor.getColumnIndex("from_me")),
					cursor.getString(cursor.getColumnIndex("chat_type")),
					cursor.getString(cursor.getColumnIndex("chat_body")),
					cursor.getInt(cursor.getColumnIndex("message_status")),
					cursor.getString(cursor.getColumnIndex("file_name")),
					cursor.getString(cursor.getColumnIndex("file_size")),
					fileLink,
					cursor.getString(cursor.getColumnIndex("file_path")),
					cursor.getString(cursor.getColumnIndex("file_duration")),
					cursor.getInt(cursor.getColumnIndex("file_status")),
					cursor.getString(cursor.getColumnIndex("longitude")),
					cursor.getString(cursor.getColumnIndex("latitude")),
					messageStanza,
					cursor.getString(cursor.getColumnIndex("delay_time")),
					cursor.getString(cursor.getColumnIndex("date_time")));
		}
		cursor.close();
	}

	/**
	 * Moves all messages from oldJid to newJid inside one transaction. If any update throws, the
	 * catch skips setTransactionSuccessful, so endTransaction rolls every change back and no row
	 * is left half moved.
	 */
	public void changeChatJid(String oldJid, String newJid){

		Cursor cursor = database.rawQuery("SELECT * FROM tbl_chat WHERE remote_jid =?", new String[]{String.valueOf(oldJid)});
		try{
			beginTransaction();
			while (cursor.moveToNext()) {
				updateChat(cursor.getLong(0),
						newJid,
						cursor.getString(cursor.getColumnIndex("name")),
						cursor.getString(cursor.getColumnIndex("device")),
						cursor.getString(cursor.getColumnIndex("message_id")),
						cursor.getInt(cursor.getColumnIndex("from_me")),
						cursor.getString(cursor.getColumnIndex("chat_type")),
						cursor.getString(cursor.getColumnIndex("chat_body")),
						cursor.getInt(cursor.getColumnIndex("message_status")),
						cursor.getString(cursor.getColumnIndex("file_name")),
						cursor.getString(cursor.getColumnIndex("file_size")),
						cursor.getString(cursor.getColumnIndex("file_link")),
						cursor.getString(cursor.getColumnIndex("file_path")),
						cursor.getString(cursor.getColumnIndex("file_duration")),
						cursor.getInt(cursor.getColumnIndex("file_status")),
						cursor.getString(cursor.getColumnIndex("longitude")),
						cursor.getString(cursor.getColumnIndex("latitude")),
						cursor.getString(cursor.getColumnIndex("message_stanza")),
						cursor.getString(cursor.getColumnIndex("delay_time")),
						cursor.getString(cursor.getColumnIndex("date_time")));
			}
			setTransactionSuccessful();
		} catch(Exception e) {

		} finally {
			endTransaction();
			cursor.close();
		}
	}

	/**
	 * Reads the single row COUNT(*) always returns, so an empty table gives 0.
	 */
	public int countAllContacts(){
		int count;

		Cursor cursor = database.rawQuery("select count(*) from tbl_all_contacts", null);
		cursor.moveToFirst();
		count = cursor.getInt(0);
		cursor.close();
		return count;
	}

	/***********************
	 *
	 * TEMP CONTACTS
	 *
	 **********************/
	public Cursor queryNewContacts() {
		// Temp rows whose contactid has no tbl_all_contacts match: the LEFT JOIN fills M with
		// NULLs, which the M.mobile IS NULL test selects.
		return database.rawQuery("SELECT T.name, T.mobile, T.contactid, 0 FROM tbl_contacts_temp AS T LEFT JOIN tbl_all_contacts AS M on M.contactid= T.contactid where M.mobile is NULL", null);
	}

	/**
	 * Run after importPhoneContacts has filled the temp table: each new phone contact is copied
	 * into tbl_all_contacts with its mobile trimmed, and the returned list carries name and mobile
	 * as read from the temp row.
	 */
	public ArrayList<Contact> insertNewContacts() {
		ArrayList<Contact> contacts = new ArrayList<>();

		AppLog.debug("insertNewContacts:: start");

		Cursor cursor = queryNewContacts();

		AppLog.debug("insertNewContacts:: " + cursor.getCount());

		while (cursor.moveToNext()) {
			// Concatenating "" turns a null contactid into the text "null" rather than SQL NULL.
			getInstance().insertAllContact(cursor.getString(cursor.getColumnIndex("contactid")) + "",
					cursor.getString(cursor.getColumnIndex("name")),
					cursor.getString(cursor.getColumnIndex("mobile")).trim());

			Contact contact = new Contact();
			contact.setName(cursor.getString(cursor.getColumnIndex("name")));
			contact.setContactMsisdn(cursor.getString(cursor.getColumnIndex("mobile")));
			contacts.add(contact);
		}
		if ( cursor != null){
			cursor.close();
		}
		AppLog.debug("insertNewContacts:: finish");
		return contacts;
	}

	public Cursor queryContactsNotInTemp() {
		// The reverse of queryNewContacts: rows of tbl_all_contacts whose contactid is no longer
		// in the temp table, meaning contacts no longer found in the latest import.
		return database.rawQuery(
				"SELECT T.name, T.mobile, T.contactid, 0 FROM tbl_all_contacts AS T " +
						"LEFT JOIN tbl_contacts_temp AS M on M.contactid = T.contactid " +
						"where M.mobile is NULL ", null);
	}

	public void deleteStaleContacts(){

		// Stale rows are found by contactid but deleted by mobile, so every tbl_all_contacts row
		// sharing a mobile with a stale row goes too, even if its own contactid is still in the
		// temp table.
		database.execSQL("delete from tbl_all_contacts where mobile IN (SELECT T.mobile FROM tbl_all_contacts AS T LEFT JOIN tbl_contacts_temp AS M on M.contactid= T.contactid where M.mobile is NULL)");
	}

	public Cursor queryMatchingContacts() {
		// Runs changedContactsQuery; each row holds the new name from the temp table and its
		// mobile.
		return database.rawQuery(this.changedContactsQuery, null);
	}

	/**
	 * For each contact renamed on the device, every tbl_all_contacts row with that mobile takes
	 * the new name, and the renamed contact is returned. Example: temp (7, "X Y", "555") against
	 * all (7, "X", "555") renames all rows with mobile "555" to "X Y".
	 */
	public ArrayList<Contact> syncMatchingContacts() {
		ArrayList<Contact> contacts = new ArrayList<>();

		Cursor cursor = queryMatchingContacts();

		while (cursor.moveToNext()) {

			cursor.getLong(0);
			String name = cursor.getString(cursor.getColumnIndex("name"));
			String mobile = cursor.getString(cursor.getColumnIndex("mobile"));

			Contact contact = new Contact();
			contact.setContactMsisdn(cursor.getString(cursor.getColumnIndex("mobile")));
			contact.setName(cursor.getString(cursor.getColumnIndex("name")));
			contacts.add(contact);

			// Matching by mobile instead of contactid also renames rows under other contactids
			// that share this number.
			Cursor fetch = database.rawQuery("SELECT * FROM tbl_all_contacts where mobile = ?", new String[]{String.valueOf(mobile)});

			while (fetch.moveToNext()) {
				long _id = fetch.getLong(0);

				ContentValues args = new ContentValues();
				args.put("name", name);

				args.put("mobile", mobile);
				database.update("tbl_all_contacts", args, "_id=" + _id, null);
			}
			fetch.close();

		}
		cursor.close();
		return contacts;
	}

	/**
	 * Lists the contacts no longer found in the temp table, skipping any row whose name or mobile
	 * is null.
	 */
	public ArrayList<Contact> loadUnmatchedContacts() {
		ArrayList<Contact> contacts = new ArrayList<>();

		Cursor cursor = queryContactsNotInTemp();

		while (cursor.moveToNext()) {
			Contact contact = new Contact();
			contact.setName(cursor.getString(cursor.getColumnIndex("name")));
			contact.setContactMsisdn(cursor.getString(cursor.getColumnIndex("mobile")));
			if(contact.getName() != null && contact.getContactMsisdn() != null)
				contacts.add(contact);
		}

		if ( cursor != null) {
			cursor.close();
		}
		return contacts;
	}

	/**
	 * Appends the device's phone numbers to tbl_contacts_temp, sorted by display name, with two
	 * sync account types left out; it does not clear the table first, so clearContactsTemp or
	 * removeDuplicateTempContacts keeps repeated runs from piling up rows.
	 */
	public void importPhoneContacts(Context context) {

		AppLog.debug("TempContacts:: Start");

		String[] maincolumns = new String[] {

				"account_type_and_data_set",
				ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
				ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
				ContactsContract.CommonDataKinds.Phone.NUMBER

		};

		// phone numbers, leaving out the ones synced by WhatsApp and Viber; a contact kept on the
		// device only has a NULL account type, which <> alone would drop, and is kept
		Cursor phones = context.getContentResolver()
				.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, maincolumns,
						"account_type_and_data_set" + " IS NULL OR (" +
						"account_type_and_data_set" + "<>'com.whatsapp' AND " +
								"account_type_and_data_set" + "<>'com.viber')",
						null,
						ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC");
		// ContentResolver.query may return null, in which case nothing is imported.
		if (phones != null) {
			AppLog.debug("contacts:: " + phones.getCount());

			try {
				phones.getColumnIndex("account_type_and_data_set");
				int contactIdColumn = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID);
				int displayColumn = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
				int numberColumn  = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
				String contactID, name, mobile;
				while (phones.moveToNext()) {
					contactID = phones.getString(contactIdColumn);
					mobile = phones.getString(numberColumn);
					name = phones.getString(displayColumn);
					// Strips all whitespace so numbers compare equal across tables. Example: "555
					// 12 34" becomes "5551234". A null number throws here, the catch absorbs it,
					// and the import stops at that row while earlier inserts stay.
					mobile = mobile.replaceAll("\\s+", "");
					getInstance().insertContactTemp(contactID, name, mobile);
				}
			} catch (Exception ex) {
			} finally {
				// Closed in finally so the provider cursor is released even when a row throws.
				phones.close();
			}
		}

		AppLog.debug("TempContacts:: finish");
	}

	public void removeDuplicateTempContacts() {
		// Within each (name, mobile) group only the smallest contactid survives. Example: (3, "X",
		// "555") and (9, "X", "555") leave only contactid 3. The test is on contactid across all
		// groups, so a contactid kept in one group keeps all of its rows.
		String sql = "DELETE FROM tbl_contacts_temp WHERE contactid NOT IN (SELECT MIN(contactid) FROM tbl_contacts_temp GROUP BY name, mobile)";
		database.execSQL(sql);
	}

	/**
	 * Reads the single COUNT(*) row; 0 when no pending entries exist.
	 */
	public static int countPending(){
		int count = 0;
		String selectPending = "select count(*) from tbl_pending";
		Cursor cursor = database.rawQuery(selectPending, null);
		if(cursor != null){
			cursor.moveToFirst();
			count = cursor.getInt(0);
		}
		if (cursor != null) {
			cursor.close();
		}
		return count;
	}

	/**
	 * True when at least one user row has user_ismatch equal to '1'.
	 */
	public static boolean hasMismatchedUsers(){
		int count = 0;
		Cursor cursor = database.rawQuery("SELECT COUNT(*) FROM users WHERE user_ismatch='1'", null);
		while (cursor.moveToNext()) {
			count = cursor.getInt(0);
		}
		if(cursor != null){
			cursor.close();
		}
		return count > 0;
	}

	/**
	 * Returns a cursor already moved to the first user row, or null when no user has this id; a
	 * non-null cursor must be closed by the caller.
	 */
	public static Cursor queryUserById(String userId){
		Cursor c = database.rawQuery("SELECT * FROM users WHERE user_id=?", new String[]{String.valueOf(userId)});
		if (!c.moveToFirst()) {
			c = null;
		}
		return c;
	}

	/**
	 * Returns null for an unknown user; otherwise the row is mapped by userFromCursor and the
	 * cursor is closed whether mapping succeeds or throws.
	 */
	public static UserModel getUserById(String userId){
		UserModel user = null;
		Cursor c = queryUserById(userId);
		if(c != null){
			try{
				user = userFromCursor(c);
			} finally{
				if(c != null)
					c.close();
			}
		}
		if(c != null)
			c.close();
		return user;
	}

	/**
	 * Maps the cursor's current row, so the caller must have positioned it. Flags move to
	 * differently named setters: user_ismatch to contactStatus, user_isfavorite to friendStatus,
	 * user_isdiscover to followStatus and user_ispymk to notificationStatus.
	 */
	public static UserModel userFromCursor(Cursor c){
		UserModel user = new UserModel();
		user.setName(c.getString(c.getColumnIndex("user_name")));
		user.setUserId(c.getInt(c.getColumnIndex("user_id")));
		user.setDateOfBirth(c.getString(c.getColumnIndex("user_birthdate")));
		user.setXmppDomain(c.getString(c.getColumnIndex("xmpp_domain")));
		user.setXmppPort(c.getString(c.getColumnIndex("xmpp_port")));
		user.setFirstName(c.getString(c.getColumnIndex("user_firstname")));
		user.setLastName(c.getString(c.getColumnIndex("user_lastname")));
		user.setFullName(c.getString(c.getColumnIndex("user_fullname")));
		user.setGender(c.getString(c.getColumnIndex("user_gender")));
		user.setImage(c.getString(c.getColumnIndex("image")));
		user.setMsisdn(c.getString(c.getColumnIndex("user_msisdn")));
		user.setMaritalStatusId(c.getInt(c.getColumnIndex("user_maritalstatus")));
		user.setLikedYou(c.getInt(c.getColumnIndex("user_islikeyou")));
		user.setLiked(c.getInt(c.getColumnIndex("user_isliked")));
		user.setFriendStatus(c.getInt(c.getColumnIndex("user_isfavorite")));
		user.setBlocked(c.getInt(c.getColumnIndex("user_isblocked")));
		user.setContactStatus(c.getInt(c.getColumnIndex("user_ismatch")));
		user.setFollowStatus(c.getInt(c.getColumnIndex("user_isdiscover")));
		user.setNotificationStatus(c.getInt(c.getColumnIndex("user_ispymk")));
		return user;
	}
}
