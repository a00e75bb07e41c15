/*
 * Turns push messages into app actions. The payload's "message" string is parsed as JSON and
 * dispatched on its TAG field: it can wake the call service, broadcast a chat wake (throttled
 * through the shared static lastPushTime), store a missed-call row or an app link, send sticky
 * update broadcasts, or post notifications. The three notification helpers each parse the same
 * string again and post to the "push" channel that onCreate registers. Match, like and launcher
 * notifications share notification id 0, so each replaces the one before it. Channel notifications
 * use id 2, so they sit beside those.
 */
package com.evmevik.messenger.gcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.Hala.Messenger.R;
import com.google.android.gms.gcm.GcmListenerService;
import com.evmevik.messenger.ApplicationContext;
import com.evmevik.messenger.ChannelsRedirect;
import com.evmevik.messenger.Launcher;
import com.evmevik.messenger.Redirect;
import com.evmevik.messenger.callwebrtc.CallService;
import com.evmevik.messenger.chat.ChatActivity;
import com.evmevik.messenger.chat.ChatBaseAdapter;
import com.evmevik.messenger.chat.MessageObject;
import com.evmevik.messenger.chat.service.Messages_service;
import com.evmevik.messenger.provider.MessengerDatabase;
import com.evmevik.messenger.utils.AppUtils;
import com.evmevik.messenger.utils.AppLog;

import org.json.JSONException;
import org.json.JSONObject;

public class MyGcmListenerService extends GcmListenerService {

    /**
     * Channel id registered in onCreate and passed to all three notification builders; renaming it
     * in only one place would post to a channel that was never created.
     */
    static final String PUSH_CHANNEL = "push";

    @Override
    public void onCreate() {
        super.onCreate();
        // Android 8+ shows a notification only in a channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(
                    new NotificationChannel(PUSH_CHANNEL, getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
    }

    /**
     * Static, so one value is shared by every instance in the process; it starts at 0, so the
     * first CHAT push after process start always broadcasts.
     */
    public static long lastPushTime = 0L;

    @Override
    public void onMessageReceived(String from, Bundle data) {

        // Bundle.getString returns null when there is no "message" key, and handlePayload then
        // does nothing.
        String message = data.getString("message");
        Log.d("MyGcmListenerService", "From: " + from);
        Log.d("MyGcmListenerService", "GCM Message: " + message);

        handlePayload(message);
    }

    /**
     * A TAG that is missing or unknown matches no case and is ignored, and so are PROFILE and
     * NEWS. A JSONException from the parse or from a notification helper is printed and the push
     * is dropped.
     */
    public void handlePayload(String message) {

        if (message != null) {

            try {
                JSONObject jsonObject = new JSONObject(message);
                // optString returns an empty string rather than null when TAG is absent, so the
                // switch on a String cannot throw a NullPointerException.
                String tag = jsonObject.optString("TAG");
                switch (tag) {
                    case "CALL":
                        sendBroadcast(new Intent("gcm_call_wake"));
                        startService(new Intent(ApplicationContext.getContext(), CallService.class));
                        break;
                    case "CHAT":
                        AppLog.errorIfAllowed("!!!!! PUSH RECEIVED !!!!");

                        // broadcast at most once per 5 seconds
                        long now = System.currentTimeMillis();
                        // lastPushTime is updated even when the broadcast is skipped, so the gap
                        // is measured from the previous push. For pushes at 0 s, 3 s, 7 s and 13
                        // s, only the 0 s and 13 s ones broadcast, because 7 − 3 = 4 and 13 − 7 =
                        // 6.
                        if (now - lastPushTime > 5 * 1000) {
                            sendBroadcast(new Intent(Messages_service.ACTION_GCM_WAKE));
                        }
                        lastPushTime = now;
                        break;
                    case "MATCH":
                        AppUtils.isAppInForeground();
                        // Type 1 marks a match and LIKE below passes 2; both are forwarded to
                        // Redirect as "is_match_like". The shown title comes from the JSON TITLE
                        // field, not from this TEXT argument.
                        showMatchNotification(jsonObject.optString("TEXT"), message, 1, jsonObject.optString("ID"));
                        break;
                    case "LIKE":
                        showMatchNotification(jsonObject.optString("TEXT"), message, 2, jsonObject.optString("ID"));
                        break;
                    case "CHANGELINK":
                        // If the URL field is absent, optString yields an empty string, which is
                        // passed on unchanged.
                        String link = jsonObject.optString("URL");
                        AppUtils.setAppLink(ApplicationContext.getContext(), link);
                        break;
                    case "PROFILE":
                        break;
                    case "MC":
                        // The int cast keeps only the low 32 bits of the clock and abs drops the
                        // sign, so two missed calls in the same millisecond get the same msgid.
                        String msgid = "" + Math.abs((int) System.currentTimeMillis());
                        long now2 = System.currentTimeMillis();

                        // Writes a local info row with the Missed_Call text into the chat keyed by
                        // the payload ID, using now2 as both timestamp strings.
                        MessengerDatabase.getInstance().insertChat(jsonObject.optString("ID"), "contactName", "contactDevice", msgid,
                                ChatActivity.Type.info.ordinal(), ChatBaseAdapter.RowType.INFO_TEXT_ROW.toString(), ApplicationContext.getContext().getString(R.string.Missed_Call),
                                MessageObject.MessageState.NOT_CHAT.ordinal(),
                                "", "", "", "", "", ChatBaseAdapter.FileStatus.NOT_FILE.ordinal(), "0.0", "0.0", "stanza", now2 + "", now2 + "");

                        break;
                    case "NEWS":
                        break;
                    case "FORCEUPDATE":
                        // sticky broadcast, so receivers registered later still get it
                        Intent intentForce = new Intent("ACTION_FORCEUPDATE");
                        intentForce.putExtra("NOTIFICATION_FORCEUPDATE_URL", jsonObject.optString("URL"));
                        intentForce.putExtra("NOTIFICATION_FORCEUPDATE_TEXT", getString(R.string.update_txt));
                        sendStickyBroadcast(intentForce);

                        // The sticky broadcast reaches screens that are already open, so the
                        // notification is posted only when the app is in the background.
                        if (AppUtils.isAppInForeground() == false) {
                            // The raw payload is passed as both arguments; the title parameter is
                            // ignored and the title is read from the JSON.
                            showLauncherNotification(message, message);
                        }
                        break;
                    case "NEWVERSION":
                        // sticky broadcast, so receivers registered later still get it
                        Intent intent = new Intent("ACTION_UPDATE_AVAILABLE");
                        intent.putExtra("NOTIFICATION_UPDATE_URL", jsonObject.optString("URL"));
                        sendStickyBroadcast(intent);

                        if (AppUtils.isAppInForeground() == false) {
                            showLauncherNotification(message, message);
                        }
                        break;
                    case "CHANNEL_NEW_POST":
                        // The three channel cases are identical; each passes its own TAG so
                        // ChannelsRedirect can tell a new post, an approval and a rejection apart.
                        showChannelNotification(message, jsonObject.optString("ID"), jsonObject.optString("TITLE"), jsonObject.optString("TAG"));
                        break;
                    case "CHANNELAPPROVED":
                        showChannelNotification(message, jsonObject.optString("ID"), jsonObject.optString("TITLE"), jsonObject.optString("TAG"));
                        break;
                    case "CHANNELREJECTED":
                        showChannelNotification(message, jsonObject.optString("ID"), jsonObject.optString("TITLE"), jsonObject.optString("TAG"));
                        break;

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Create and show a notification that opens the launcher.
     *
     * @param title   unused.
     * @param message GCM message received.
     */
    private void showLauncherNotification(String title, String message) throws JSONException {

        // handlePayload has already parsed this same string successfully, so this parse does not
        // throw in practice.
        JSONObject jsonObject = new JSONObject(message);

        Intent myIntent = new Intent(this, Launcher.class);
        myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_ONE_SHOT lets the tap open Launcher once only; FLAG_UPDATE_CURRENT gives the
        // notification shown the latest extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, myIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Bitmap largeIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, PUSH_CHANNEL)
                .setSmallIcon(R.drawable.ic_launcher)
                .setLargeIcon(largeIcon)
                .setContentTitle(jsonObject.optString("TITLE"))
                .setContentText(jsonObject.optString("TEXT"))
                .setStyle(new NotificationCompat.BigTextStyle().bigText(jsonObject.optString("TEXT")))
                .setAutoCancel(true)
                .setColor(getResources().getColor(R.color.ColorPrimary))
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Id 0 is also used by showMatchNotification, so an update notification and a match or
        // like notification replace each other.
        int id = 0;

        notificationManager.notify(id /* ID of notification */, notificationBuilder.build());
    }

    /**
     * Create and show a match or like notification containing the received GCM message.
     *
     * @param message       GCM message received.
     * @param matchLikeType 1 for a match, 2 for a like.
     */
    private void showMatchNotification(String title, String message, int matchLikeType, String ID) throws JSONException {

        // Same parse as in showLauncherNotification; the title parameter is not used.
        JSONObject jsonObject = new JSONObject(message);

        Intent myIntent = new Intent(this, Redirect.class);
        // Redirect reads these two extras when the notification is tapped.
        myIntent.putExtra("is_match_like", matchLikeType);
        myIntent.putExtra("user_id_from_push", ID);
        myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Match and like intents differ only in their extras, which PendingIntent matching
        // ignores, so both resolve to one PendingIntent and FLAG_UPDATE_CURRENT overwrites its
        // extras with the newest values.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, myIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Bitmap largeIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, PUSH_CHANNEL)
                .setSmallIcon(R.drawable.ic_launcher)
                .setLargeIcon(largeIcon)
                .setContentTitle(jsonObject.optString("TITLE"))
                .setContentText(jsonObject.optString("TEXT"))
                .setStyle(new NotificationCompat.BigTextStyle().bigText(jsonObject.optString("TEXT")))
                .setAutoCancel(true)
                .setPriority(1)
                .setColor(getResources().getColor(R.color.ColorPrimary))
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        int id = 0;

        notificationManager.notify(id /* ID of notification */, notificationBuilder.build());
    }


    /**
     * Create and show a channel notification containing the received GCM message.
     *
     * @param message GCM message received.
     */
    private void showChannelNotification(String message, String id, String title, String tag) throws JSONException {

        JSONObject jsonObject = new JSONObject(message);

        Intent myIntent = new Intent(this, ChannelsRedirect.class);
        // ChannelsRedirect reads these three keys when the notification is tapped.
        myIntent.putExtra("channel-id", id);
        myIntent.putExtra("channel-name", title);
        myIntent.putExtra("channel-tag", tag);
        myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, myIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Bitmap largeIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, PUSH_CHANNEL)
                .setSmallIcon(R.drawable.ic_notification)
                .setLargeIcon(largeIcon)
                .setContentTitle(jsonObject.optString("TITLE"))
                .setContentText(jsonObject.optString("TEXT"))
                .setStyle(new NotificationCompat.BigTextStyle().bigText(jsonObject.optString("TEXT")))
                .setAutoCancel(true)
                .setPriority(1)
                .setColor(getResources().getColor(R.color.colorPrimary))
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // A fixed id separate from 0, so each new channel notification replaces the last channel
        // one but leaves match or update notifications in place.
        int id2 = 2;

        notificationManager.notify(id2 /* ID of notification */, notificationBuilder.build());
    }
}
