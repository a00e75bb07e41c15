/*
 * Builds and posts one chat notification that sums up every pending message. It reads the user's
 * push, sound and vibrate settings, then looks up a display name for the sender. It counts rows
 * and distinct senders in tbl_pending and picks a single-sender or multi-sender layout. Every call
 * uses the same notification id, so each post replaces the last. The static sender id and time
 * from the previous post silence sound and vibration when the same sender posts again within five
 * seconds.
 */
package com.evmevik.messenger.chat.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;

import com.Hala.Messenger.R;
import com.evmevik.messenger.chat.NotificationRedirect;
import com.evmevik.messenger.chat.service.ReceivedItem;
import com.evmevik.messenger.emojikeyboard.EmojiConverter;
import com.evmevik.messenger.provider.MessengerDatabase;
import com.evmevik.messenger.utils.AppUtils;

public class MessageDispatcher
{
	public static String fromNotificationKey = "Bundle_FROM_NOTIFICATION";

	public static String fromNotificationContactIdKey = "Bundle_FROM_NOTIFICATION_CONTACT_ID";

	public static String valueMany = "VALUE_MANY";

	public static String valueOne = "VALUE_ONE";
	
	/**
	 * Together with lastNotifiedTime, this is written only after a notification is posted, so the
	 * early return for disabled push leaves both unchanged.
	 */
	static String lastNotifiedUserId = "";
	
	static long lastNotifiedTime = 0;

	/**
	 * The single-sender branch reads items[0], so items must not be empty there. remoteJid is used
	 * as the users.user_id key.
	 */
	public static void showNotification(Context context, String remoteJid,
			ReceivedItem[] items, String phoneNumber, String contactId, String xmpp_server)
	{
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(context);
		
		/* Check if the push notification preference is turned on*/
		if(!settings.getBoolean("NOTIFICATION_PUSH", true))
		{
			return ;
		}
		
		int pendingMessageCount = 0;
		
		/* Fetch the sound and vibrate settings */
		boolean soundOn = settings.getBoolean("NOTIFICATION_SOUND", true);
		boolean vibrateOn = settings.getBoolean("NOTIFICATION_VIBRATE", true);

		/* Fetch the default display name from database if any */
		Cursor c = MessengerDatabase.database.rawQuery("SELECT user_id ,user_fullname ,user_name FROM users WHERE user_id=?",
				new String[] { String.valueOf(remoteJid) });
		// Prefers user_name and falls back to user_fullname when it is null. With no matching row,
		// the caller's phoneNumber is kept as the title.
		if (c.moveToNext())
		{
			phoneNumber = c.getString(c.getColumnIndex("user_name"));
			if (phoneNumber == null)
			{
				phoneNumber = c.getString(c.getColumnIndex("user_fullname"));
			}
		}
		c.close();

		// Example: three pending messages from two senders give pendingMessageCount 3 and, below,
		// distinctNumbersCount 2.
		Cursor data = MessengerDatabase.database.rawQuery(
				"SELECT COUNT(remote_jid) FROM tbl_pending", null);
		if (data.moveToNext())
		{
			pendingMessageCount = data.getInt(0);
		}
		if (data != null)
		{
			data.close();
		}

		Cursor distinctNumbers = MessengerDatabase.database.rawQuery(
				"SELECT COUNT(vvid) from (SELECT DISTINCT remote_jid AS vvid FROM tbl_pending)",
				null);
		int distinctNumbersCount = 0;
		if (distinctNumbers.moveToNext())
		{
			distinctNumbersCount = distinctNumbers.getInt(0);
		}
		if (distinctNumbers != null)
		{
			distinctNumbers.close();
		}

		// NotificationRedirect receives this bundle under the "DATA" extra when the user taps the
		// notification.
		Bundle bundle = new Bundle();
		bundle.putString("USER_J_ID", remoteJid);
		bundle.putString("USERNAME", phoneNumber);
		bundle.putInt("COUNT", distinctNumbersCount);
		bundle.putString("xmpp-server", xmpp_server);
		bundle.putString("contact-mo", contactId);

		Intent intent = new Intent(context, NotificationRedirect.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("DATA", bundle);

		// Request code 0 with FLAG_UPDATE_CURRENT means each call rewrites the extras of the same
		// PendingIntent, so a tap opens the latest sender. Android 12+ requires the mutability flag.
		PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent,
				PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		
		long time = System.currentTimeMillis();
		
		String selectedSoundName = settings.getString("notification_tone_pref", "DEFAULT_SOUND");
		
		// A null or empty preference, or "DEFAULT_SOUND", selects the system default notification
		// sound. Any other value is parsed as a URI.
		Uri notificationTone = (selectedSoundName != null && !selectedSoundName.equals("")) ? !selectedSoundName.equals("DEFAULT_SOUND") ? Uri.parse(selectedSoundName) : RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION) : RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

		// The channel id "chat" must match the channel created before the notification is built.
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "chat");
		
		NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
		

		// A count of 0 (empty pending table) is treated like a single sender, so the title is the
		// resolved name and the icon is the sender's bitmap.
		if (distinctNumbersCount == 1 || distinctNumbersCount == 0)
		{
			builder.setLargeIcon(AppUtils.loadBitmap(context, remoteJid));
			builder.setContentTitle(phoneNumber);
			builder.setSmallIcon(R.drawable.ic_notification);
			builder.setColor(context.getResources().getColor(R.color.colorPrimary));

			inboxStyle.setBigContentTitle(phoneNumber);
			
			// Example: three pending messages from one sender show "3" plus the chats string. A
			// single message shows its own text after emoji conversion.
			if (pendingMessageCount > 1)
			{
				builder.setContentText(pendingMessageCount
						+ " "
						+ context.getResources().getString(R.string.chats));
			}
			else
			{
				builder.setContentText(EmojiConverter.convert(items[0]
						.getMessage()));
			}
		}
		else
		{
			inboxStyle.setBigContentTitle(context.getResources().getString(
					R.string.app_name));
			builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
					R.drawable.ic_notification));
			builder.setSmallIcon(R.drawable.ic_notification);
			builder.setColor(context.getResources().getColor(R.color.colorPrimary));
			builder.setContentTitle(context.getResources().getString(
					R.string.app_name));
			// Example: five messages from two senders read "5 <chat_from> 2 <contacts>".
			builder.setContentText(pendingMessageCount
					+ " "
					+ context.getResources().getString(R.string.chat_from)
					+ " " + distinctNumbersCount + " "
					+ context.getResources().getString(R.string.contacts));
		}
		
		inboxStyle.setSummaryText(pendingMessageCount + " "
				+ context.getResources().getString(R.string.new_message));
		

		builder.setNumber(pendingMessageCount);
		builder.setSmallIcon(R.drawable.ic_notification);
		builder.setColor(context.getResources().getColor(R.color.colorPrimary));

		builder.setContentIntent(pIntent);

		builder.setTicker(context.getResources().getString(R.string.new_message));

		builder.setPriority(Notification.PRIORITY_HIGH);
		

		// Each expanded line gets a "name : " prefix only when more than one sender is pending.
		for (int i = 0; i < items.length; i++)
		{
			if (distinctNumbersCount > 1)
			{
				inboxStyle.addLine(items[i].getName() + " : "
						+ EmojiConverter.convert(items[i].getMessage()));
			}
			else
			{
				inboxStyle.addLine(EmojiConverter.convert(items[i].getMessage()));
			}
		}

		builder.setStyle(inboxStyle);

		// Example: a post for the same remoteJid 3000 ms after the last one is silent, while one
		// after 6000 ms plays the tone.
		if (soundOn)
		{
			// Play just one sound if multiple messages have arrived in
			// exact same time.
			if(lastNotifiedUserId.equals(remoteJid) && (time - lastNotifiedTime < 5000))
				builder.setSound(null);
			else
				builder.setSound(notificationTone);
		}
		// The pattern {0,500,0} means no delay, then 500 ms of vibration.
		if (vibrateOn)
		{
			// vibrate once if multiple messages have arrived
			// in exact same time.
			if(lastNotifiedUserId.equals(remoteJid) && (time - lastNotifiedTime < 5000))
				builder.setVibrate(null);
			else
				builder.setVibrate(new long[]{0,500,0});
		}

		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		// Android 8+ shows a notification only in a channel.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Creating a channel that already exists with the same id is allowed, so this runs on
			// every call.
			notificationManager.createNotificationChannel(new NotificationChannel("chat",
					context.getString(R.string.new_message), NotificationManager.IMPORTANCE_HIGH));
		}
		Notification notification = builder.build();
		
		// Auto-cancel removes the notification once the user taps it.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.flags |= Notification.FLAG_SHOW_LIGHTS;

		notification.ledARGB = Color.BLUE;
		notification.ledOnMS = 300;
		notification.ledOffMS = 1000;

		// The fixed id makes each post replace the previous chat notification instead of adding
		// another.
		notificationManager.notify(333369, notification);
		
		// Recorded after posting so the next call can measure the five-second window from this
		// one.
		lastNotifiedUserId = remoteJid;
		lastNotifiedTime = time;
	}
}
