/*
 * Checks ForwardActivity's two entry paths with Robolectric: a list of chat messages passed in an
 * extra, and an ACTION_SEND image shared from another app. Before each test the database holds one
 * conversation, "42" with Carla. forwardToCarla drives the shared part: it picks that row,
 * confirms the dialog, and returns the ChatActivity intent. Each test then checks what that intent
 * carries.
 */
package com.evmevik.messenger.support;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;

import com.evmevik.messenger.chat.ChatActivity;
import com.evmevik.messenger.chat.MessageObject;
import com.evmevik.messenger.provider.MessengerDatabase;
import com.evmevik.messenger.testing.ReadOnlyProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;

/** Forwarding chat messages, or a file shared from another app, to a recent conversation. */
@RunWith(RobolectricTestRunner.class)
public class ForwardActivityTest {

    /** The phone's media store: every picture lives at /sdcard/DCIM/beach.JPG. */
    public static class Media extends ReadOnlyProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor c = new MatrixCursor(projection);
            c.addRow(new Object[]{"/sdcard/DCIM/beach.JPG"});
            return c;
        }

        @Override
        public String getType(Uri uri) {
            // Overrides ReadOnlyProvider's null type, so the shared URI reports a JPEG.
            return "image/jpeg";
        }
    }

    @Before
    public void aConversationWithCarla() {
        new MessengerDatabase();
        // Id "42" is what forwardToCarla expects as BUNDLE_CONTACT_ID, and a single conversation
        // lets it assert a list of exactly one row.
        MessengerDatabase.getInstance().insertConversation("42", "Carla", "", "0", "localhost", "See you",
                Long.toString(System.currentTimeMillis()), "0", "chat", "+33611111111", "", "", "0");
    }

    /** Opens the screen, picks Carla's conversation, says yes and returns the chat it opens. */
    private static Intent forwardToCarla(Intent intent) {
        ForwardActivity forward = Robolectric.buildActivity(ForwardActivity.class, intent).setup().get();
        // Idling lets the conversation list load before its count is read.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) forward.findViewById(android.R.id.list);
        assertEquals(1, list.getCount());
        list.performItemClick(list.getChildAt(0), 0, 0);
        // Picking a row opens a confirmation dialog; only its positive button starts the chat.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent chat = shadowOf(forward).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("42", chat.getStringExtra("BUNDLE_CONTACT_ID"));
        return chat;
    }

    @Test
    public void forwardedMessagesGoToTheChosenContactsChat() {
        ArrayList<MessageObject> items = new ArrayList<>();
        items.add(new MessageObject("7@localhost", "Bob", "Hello there", "", "1", "", "m1", 0,
                MessageObject.MessageState.SERVER_DELIVERED.ordinal(), 0, 0, 0, 0f, 0, MessageObject.MessageType.TEXT.ordinal(), ""));
        // as ChatActivity opens it for the selected messages
        Intent chat = forwardToCarla(new Intent(RuntimeEnvironment.getApplication(), ForwardActivity.class)
                .putExtra(ForwardActivity.EXTRA_FORWARDS_ITEMS, items));

        // The message list arrives in the chat intent under the same extra key it was passed in
        // under.
        ArrayList<MessageObject> sent = chat.getParcelableArrayListExtra(ForwardActivity.EXTRA_FORWARDS_ITEMS);
        assertEquals("Hello there", sent.get(0).getMessage());
    }

    @Test
    public void aPictureSharedFromAnotherAppGoesToTheChosenContactsChatAsAnImage() {
        Robolectric.setupContentProvider(Media.class, "media");
        Intent share = new Intent(Intent.ACTION_SEND).setType("image/jpeg")
                .putExtra(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/5"));
        // the system finds the screen through its manifest entry
        assertEquals(ForwardActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(share, 0).activityInfo.name);

        // setClass changes the share intent in place and keeps its action, type and EXTRA_STREAM.
        Intent chat = forwardToCarla(share.setClass(RuntimeEnvironment.getApplication(), ForwardActivity.class));
        ArrayList<ChatActivity.FileProperties> files = (ArrayList<ChatActivity.FileProperties>) chat.getSerializableExtra(ForwardActivity.EXTRA_SHARE_ITEM);
        // The path is the row Media's query returns for the shared URI.
        assertEquals("/sdcard/DCIM/beach.JPG", files.get(0).getPath());
        assertEquals("image", files.get(0).getType());
    }
}
