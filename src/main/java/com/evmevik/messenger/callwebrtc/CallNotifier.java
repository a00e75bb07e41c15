/*
 * Posts and removes the ongoing, high-priority call notification. showCallNotification builds an
 * intent that reopens CallActivity with the call status and user id as extras. It creates the
 * "calls" channel on Android 8 and later, adds LED settings to the built notification and posts it
 * under the shared notificationId. cancelCallNotification removes whatever id it is given, so
 * callers pass notificationId to clear the notification posted here.
 */
package com.evmevik.messenger.callwebrtc;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.Hala.Messenger.R;

public class CallNotifier {

    /**
     * Every call notification is posted under this one id, so a new post replaces the one already
     * shown instead of adding a second.
     */
    public static int notificationId = 151;

    public static void showCallNotification(Context context, String title, String message, String toUser,int type) {

        Intent intent = new Intent(context, CallActivity.class);
        // SINGLE_TOP together with REORDER_TO_FRONT brings an existing CallActivity forward
        // instead of starting another instance; when it is already on top, the new extras arrive
        // through onNewIntent.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
                Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra("call_status",type);
        intent.putExtra("user_id",toUser);

        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, replacing its extras
        // with the latest call_status and user_id. Android 12+ requires the mutability flag.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, "calls");
        notificationBuilder.setContentIntent(contentIntent);
        // Because the notification is ongoing and not auto-cancelled, it stays after a tap and
        // cannot be swiped away; cancelCallNotification removes it.
        notificationBuilder.setAutoCancel(false);
        notificationBuilder.setOngoing(true);
        notificationBuilder.setContentTitle(title);
        notificationBuilder.setPriority(Notification.PRIORITY_HIGH);
        notificationBuilder.setContentText(message);
        // The launcher bitmap is decoded from resources on every call and used as the large icon.
        Bitmap image = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);

        notificationBuilder.setLargeIcon(image);
        int notification_icon = R.drawable.ic_notification;
        notificationBuilder.setSmallIcon(notification_icon);
        notificationBuilder.setTicker(message);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Android 8+ shows a notification only in a channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel("calls",
                    context.getString(R.string.call_channel), NotificationManager.IMPORTANCE_HIGH));
        }

        Notification notification = notificationBuilder.build();
        // The light flag and LED fields are set on the built Notification, since the builder calls
        // above do not set them: an ARGB colour, on for 300 ms and off for 1000 ms. On Android 8+
        // the channel's own light settings take precedence.
        notification.flags |= Notification.FLAG_SHOW_LIGHTS;

        notification.ledARGB = 0xff00ffff;
        notification.ledOnMS = 300;
        notification.ledOffMS = 1000;
        notificationManager.notify(notificationId, notification);

    }

    /**
     * Removes the notification with the given id; pass notificationId to clear the one posted by
     * showCallNotification.
     */
    public static void cancelCallNotification(Context context,int id) {

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(id);
    }
}
