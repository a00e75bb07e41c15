/*
 * Creates and maintains the app's local SQLite schema of eleven tables under version 18.
 * SQLiteOpenHelper calls onCreate when the database file has no schema yet, and calls onUpgrade or
 * onDowngrade when the stored version differs from 18. Both of those drop every table and then
 * rebuild the schema through onCreate, so any version change in either direction discards all
 * stored rows instead of migrating them.
 */
package com.evmevik.messenger.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MessengerDatabaseHelper extends SQLiteOpenHelper {
	public MessengerDatabaseHelper(Context ctx) {
		// Changing 18 is what triggers the drop-and-recreate path on devices that already have the
		// file; the database is only opened, and these callbacks only run, on the first
		// getReadableDatabase or getWritableDatabase call.
		super(ctx, "zorvexchat.db", null, 18);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The first four tables use plain CREATE TABLE without IF NOT EXISTS, so this method only
		// succeeds when they are absent; that holds on first creation and after the drops in
		// onUpgrade and onDowngrade.
		db
				.execSQL("CREATE TABLE entry (_id INTEGER PRIMARY KEY,entry_id INTEGER,idfacebookfeed TEXT,idchannel INTEGER,"
						+ "description TEXT,channel_name TEXT,feedimage TEXT,channelimage TEXT,"
						+ "media_type INTEGER,url TEXT,date TEXT,is_active INTEGER,feed_number INTEGER,"
						+ "display_type TEXT,title TEXT,isliked INTEGER,likescount INTEGER,commentscount INTEGER,idobjecttype INTEGER,moremedia INTEGER,"
						+ "morecomments INTEGER,published INTEGER,width INTEGER,height INTEGER)");

		db
				.execSQL("CREATE TABLE pymk (_id INTEGER PRIMARY KEY,pymk_id TEXT,"
						+ "pymk_name TEXT,image TEXT)");

		// ON CONFLICT REPLACE means inserting a row whose user_id already exists deletes the old
		// row first, so any column not supplied in the new insert is not kept from the old row.
		db
				.execSQL("CREATE TABLE users (_id INTEGER PRIMARY KEY,user_id TEXT,user_firstname TEXT,user_lastname TEXT,user_fullname TEXT,"
						+ "user_name TEXT,user_msisdn TEXT,user_birthdate TEXT,user_maritalstatus TEXT,user_gender TEXT,image TEXT,country_code TEXT,"
						+ "xmpp_domain TEXT,xmpp_port TEXT,user_isliked INTEGER,user_islikeyou INTEGER,user_isblocked INTEGER,user_ismatch INTEGER,user_isfavorite INTEGER,user_isdiscover INTEGER,user_ispymk INTEGER, "
						+ "UNIQUE(user_id) ON CONFLICT REPLACE);");

		db
				.execSQL("CREATE TABLE channels (_id INTEGER PRIMARY KEY,channel_id TEXT,channel_id_language TEXT,channel_name TEXT,channel_description TEXT,"
						+ "channel_image TEXT,channel_url TEXT,channel_nbr_sub TEXT,channel_created TEXT,channel_recommended INTEGER,channel_isjoined INTEGER,channel_iscreated INTEGER,channel_state TEXT)");

		// AUTOINCREMENT stops SQLite from reusing the _id of a deleted message, so ids only grow.
		db
				.execSQL("create table if not exists tbl_chat (_id integer primary key autoincrement, "
						+ "remote_jid TEXT,name TEXT,device TEXT,message_id TEXT,from_me INTEGER,chat_type TEXT,chat_body TEXT,"
						+ "message_status INTEGER,file_name TEXT,file_size TEXT,file_link TEXT,file_path TEXT,file_duration TEXT,file_status INTEGER,"
						+ "longitude TEXT,latitude TEXT,message_stanza TEXT,delay_time TEXT,date_time TEXT);");

		db
				.execSQL("create table if not exists tbl_conversations (_id integer primary key autoincrement, "
						+ "conversation_id TEXT,conversation_name TEXT,conversation_device TEXT,conversation_image_url TEXT,conversation_server TEXT,"
						+ "conversation_chat TEXT,conversation_time TEXT,conversation_nrc TEXT,conversation_type TEXT,conversation_mo TEXT,"
						+ "conversation_voice_server TEXT,LOCATION TEXT,conversation_status TEXT);");

		db
				.execSQL("create table if not exists tbl_recent_emoji (_id integer primary key autoincrement, "
						+ "emoji_id INTEGER,emoji_unicode TEXT,emoji_date TEXT);");

		db
				.execSQL("create table if not exists tbl_pending (_id integer primary key autoincrement, "
						+ "remote_jid TEXT,message_id TEXT);");

		db
				.execSQL("create table if not exists tbl_contacts (_id integer PRIMARY KEY autoincrement,"
						+ "contactid TEXT,contactmo TEXT,name TEXT,imageurl TEXT,"
						+ "thumburl TEXT,xmppserver TEXT,xmppport TEXT," +

						"voip_server TEXT,voip_port TEXT,"

						+ "idhandset TEXT,userstatus TEXT,is_visible INTEGER);");

		// tbl_all_contacts and tbl_contacts_temp share the same shape, and both keep one row per
		// contactid by replacing on conflict.
		db
				.execSQL("create table if not exists tbl_all_contacts (_id integer PRIMARY KEY autoincrement,"
						+ "contactid TEXT,name TEXT,mobile TEXT, UNIQUE(contactid) ON CONFLICT REPLACE);");

		db
				.execSQL("create table if not exists tbl_contacts_temp (_id integer PRIMARY KEY autoincrement,"
						+ "contactid TEXT,name TEXT,mobile TEXT, UNIQUE(contactid) ON CONFLICT REPLACE);");

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		// The drops must come before onCreate, because re-running CREATE TABLE on entry, pymk,
		// users or channels while they still exist would throw.
		db.execSQL("DROP TABLE IF EXISTS entry");
		db.execSQL("DROP TABLE IF EXISTS pymk");
		db.execSQL("DROP TABLE IF EXISTS users");
		db.execSQL("DROP TABLE IF EXISTS channels");
		db.execSQL("DROP TABLE IF EXISTS tbl_chat");
		db.execSQL("DROP TABLE IF EXISTS tbl_conversations");
		db.execSQL("DROP TABLE IF EXISTS tbl_recent_emoji");
		db.execSQL("DROP TABLE IF EXISTS tbl_pending");
		db.execSQL("DROP TABLE IF EXISTS tbl_contacts");
		db.execSQL("DROP TABLE IF EXISTS tbl_all_contacts");
		db.execSQL("DROP TABLE IF EXISTS tbl_contacts_temp");

		// Rebuilds the empty schema, so callers see fresh tables with no earlier data.
		onCreate(db);
	}

	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		// Without this override, SQLiteOpenHelper's default onDowngrade throws; here a lower
		// version is handled the same way as an upgrade.
		db.execSQL("DROP TABLE IF EXISTS entry");
		db.execSQL("DROP TABLE IF EXISTS pymk");
		db.execSQL("DROP TABLE IF EXISTS users");
		db.execSQL("DROP TABLE IF EXISTS channels");
		db.execSQL("DROP TABLE IF EXISTS tbl_chat");
		db.execSQL("DROP TABLE IF EXISTS tbl_conversations");
		db.execSQL("DROP TABLE IF EXISTS tbl_recent_emoji");
		db.execSQL("DROP TABLE IF EXISTS tbl_pending");
		db.execSQL("DROP TABLE IF EXISTS tbl_contacts");
		db.execSQL("DROP TABLE IF EXISTS tbl_all_contacts");
		db.execSQL("DROP TABLE IF EXISTS tbl_contacts_temp");

		onCreate(db);
	}
}
