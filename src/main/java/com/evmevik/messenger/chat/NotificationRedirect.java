/*
 * A screen with no view that turns a notification tap into a Launcher start. onCreate builds one
 * Launcher intent and adds conversation extras only when the DATA bundle has a COUNT of at most
 * one and a USER_J_ID. It then starts that intent and finishes at once, so this screen never stays
 * open.
 */
package com.evmevik.messenger.chat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.evmevik.messenger.Launcher;

/**
 * Tapped message notification: with messages from one contact it opens that chat, otherwise the recent-chats list
 * (both through Launcher, which checks the registration first). Extra DATA: USER_J_ID, USERNAME, COUNT, xmpp-server,
 * contact-mo.
 */
public class NotificationRedirect extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle data = getIntent().getBundleExtra("DATA");
        // CLEAR_TOP closes any activities above an existing Launcher in the task instead of
        // stacking a new copy on top of them.
        Intent intent = new Intent(this, Launcher.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // getInt gives 0 for a missing COUNT, so a bundle with only a USER_J_ID still opens the
        // chat; a COUNT of 3 falls through to the plain Launcher start.
        if (data != null && data.getInt("COUNT") <= 1 && data.getString("USER_J_ID") != null) {
            intent.putExtra("BUNDLE_DIRECT_TO_CONVERSATION", "direct_to_convo")
                    .putExtra("BUNDLE_CONTACT_ID", data.getString("USER_J_ID"))
                    .putExtra("BUNDLE_CONTACT_NAME", data.getString("USERNAME"))
                    .putExtra("xmpp-server", data.getString("xmpp-server"))
                    .putExtra("contact-mo", data.getString("contact-mo"));
        }
        startActivity(intent);
        finish();
    }
}
