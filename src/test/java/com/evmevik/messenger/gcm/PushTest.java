/*
 * Hands push payloads to MyGcmListenerService through the RECEIVE intent and checks what each TAG
 * leads to: CHAT broadcasts a wake to the chat service, CHANGELINK moves the stored API address
 * that createApiEndpoint reads, and MATCH posts a notification. The notification test then follows
 * its tap through Redirect, Launcher and MainActivity by reading each started intent and creating
 * the next activity by hand, ending at ProfileActivity for the user named in the push. until polls
 * because the service handles pushes off the test thread.
 */
package com.evmevik.messenger.gcm;

import static com.evmevik.messenger.testing.Waiting.until;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.evmevik.messenger.Launcher;
import com.evmevik.messenger.MainActivity;
import com.evmevik.messenger.Redirect;
import com.evmevik.messenger.chat.service.Messages_service;
import com.evmevik.messenger.connectivity.ApiHelper;
import com.evmevik.messenger.ui.ProfileActivity;
import com.evmevik.messenger.utils.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Pushes handed to MyGcmListenerService the way the GCM host delivers them. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * The one application instance, whose shadow records sent broadcasts and started activities
     * for every step below.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void aChatPushWakesTheChatServiceAndAChangeLinkPushMovesTheApi() throws Exception {
        // The ID field is not checked here; only the wake broadcast to the chat service is
        // awaited.
        push("{\"TAG\":\"CHAT\",\"ID\":\"5\"}");
        until(() -> shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> Messages_service.ACTION_GCM_WAKE.equals(i.getAction())));

        push("{\"TAG\":\"CHANGELINK\",\"URL\":\"http://localhost:9999/api/\"}");
        // The push only stores the link; createApiEndpoint must run afterwards for apiBaseUrl to
        // change.
        until(() -> "http://localhost:9999/api/".equals(AppUtils.getAppLink(app)));
        ApiHelper.createApiEndpoint();
        assertEquals("http://localhost:9999/api/", ApiHelper.apiBaseUrl);
    }

    @Test
    public void theLatestMatchNotificationOpensItsUserThroughRedirect() throws Exception {
        // Registration is marked completed before the match pushes.
        AppUtils.putPrefString(app, "completed", "reg_status");
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        push("{\"TAG\":\"MATCH\",\"ID\":\"7\",\"TITLE\":\"New match\",\"TEXT\":\"You and Ana like each other\"}");
        // Waits for the first match to post its notification before the second push is sent.
        until(() -> shadowOf(notifications).size() == 1);
        push("{\"TAG\":\"MATCH\",\"ID\":\"8\",\"TITLE\":\"New match\",\"TEXT\":\"You and Eva like each other\"}");
        // getNotification(0) looks up id 0, so the later text there shows the second match
        // replaced the first rather than adding a notification.
        until(() -> "You and Eva like each other".equals(shadowOf(notifications).getNotification(0).extras.getString(Notification.EXTRA_TEXT)));

        // The shadow of the pending intent gives back the intent that a tap would send.
        Intent tap = shadowOf(shadowOf(notifications).getNotification(0).contentIntent).getSavedIntent();
        assertEquals(Redirect.class.getName(), tap.getComponent().getClassName());
        // the app is not running: Redirect hands the push to Launcher, which opens the main screen on the profile
        Robolectric.buildActivity(Redirect.class, tap).create();
        // Each hop is created without running the rest of its lifecycle; the next started intent
        // is then read from the application's record.
        Intent launcher = shadowOf(app).getNextStartedActivity();
        assertEquals(Launcher.class.getName(), launcher.getComponent().getClassName());
        Robolectric.buildActivity(Launcher.class, launcher).create();
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        Robolectric.buildActivity(MainActivity.class, main).create();
        Intent profile = shadowOf(app).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        // The profile opened is for "8", the id of the latest push, not of the first.
        assertEquals("8", profile.getStringExtra(ProfileActivity.EXTRA_USER_ID));
    }

    private void push(String message) {
        // Each push builds a new service instance; "from" and "message" are the extras the
        // listener reads, with the JSON payload as the message.
        Robolectric.buildService(MyGcmListenerService.class,
                new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("from", "1").putExtra("message", message))
                .create().startCommand(0, 1);
    }
}
