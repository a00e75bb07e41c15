/*
 * Runs the chat screen end to end under Robolectric. Each test starts a local XMPP server on a
 * free port, registers the contact and signs in the app user through the API rule, logs a plain
 * Smack connection in as the contact, and starts Messages_service, waiting until its static
 * connection is authenticated. Tests open ChatActivity through openChat, drive its widgets, menus
 * and activity results, and then check three things: the rows the activity holds, the tbl_chat
 * table, and the chat packets the contact's collector receives. Teardown pauses the open screen,
 * destroys the service, and stops the server before the phone disconnects.
 */
package com.evmevik.messenger.chat;

import static com.evmevik.messenger.testing.Waiting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.Hala.Messenger.R;
import com.evmevik.messenger.chat.ChatBaseAdapter.FileStatus;
import com.evmevik.messenger.chat.MessageObject.MessageState;
import com.evmevik.messenger.chat.service.Messages_service;
import com.evmevik.messenger.provider.MessengerDatabase;
import com.evmevik.messenger.support.ForwardActivity;
import com.evmevik.messenger.testing.ApiServerRule;
import com.evmevik.messenger.utils.AppUtils;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.MessageExtension;
import org.jivesoftware.smackx.ChatState;
import org.jivesoftware.smackx.packet.ChatStateExtension;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.concurrent.ThreadPoolExecutor;

import standin.places.PlacesServer;
import standin.xmpp.XmppServer;

/**
 * The chat screen as a contact's row opens it, for a signed-in user whose service is connected to the XMPP
 * stand-in; the contact's phone is a plain Smack connection, uploads go to the API stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

    @Rule
    public final ApiServerRule api = new ApiServerRule();
    /**
     * JUnit builds a new instance of the class for every test method, so each test gets its own
     * server; setUp picks its port.
     */
    private final XmppServer xmpp = new XmppServer();
    private ServiceController<Messages_service> service;
    /**
     * openChat sets this and overwrites it on every call, so tearDown pauses only the most
     * recently opened screen.
     */
    private ActivityController<ChatActivity> screen;
    private XMPPConnection phone;
    /**
     * Filters on the chat type only, so body-less chat-state packets from the app arrive here too;
     * nextMessage skips them.
     */
    private PacketCollector inbox;
    private String friend, me;

    @Before
    public void setUp() throws Exception {
        // Stops Smack from opening its local SOCKS5 file-transfer proxy socket for the connections
        // in each test.
        SmackConfiguration.setLocalSocks5ProxyEnabled(false);
        // each test is a fresh app process: its own database, no connection, a device that plays the in-app tone
        new MessengerDatabase();
        // Every media source reports a 100 ms duration and prepares with no delay, so the app's
        // tone can prepare and play under the shadow player.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        // Static fields outlive a test, so they are cleared here; otherwise the new service could
        // see an earlier test's connection or locks and skip its own sign-in.
        Messages_service.connection = null;
        Messages_service.reconnectLocked = false;
        Messages_service.connectPending = false;
        // Storage is needed to write the picked image and the recording, and the microphone is
        // needed for the voice note test.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        // Port 0 lets the server take any free port; the next line points the API's profile at it,
        // so the app's sign-in connects there.
        xmpp.start(0);
        api.server.setXmpp("localhost", xmpp.getPort());
        // The contact is registered before the app user signs in; both returned ids are used as
        // the local parts of JIDs at localhost.
        friend = api.registerUser("218", "923456780", "Friend");
        me = api.signIn("218", "912345670", "Me");
        // Host and service name are both localhost, matching the user@localhost addresses that
        // both sides use.
        phone = new XMPPConnection(new ConnectionConfiguration("localhost", xmpp.getPort(), "localhost"));
        phone.connect();
        phone.login(friend + "@localhost", "phone-password");
        // The collector is created before the service starts, so no packet the app sends can
        // arrive unseen.
        inbox = phone.createPacketCollector(new MessageTypeFilter(Message.Type.chat));
        // Starts the service the way the app does, with flags 0 and start id 1.
        service = Robolectric.buildService(Messages_service.class, new Intent(context(), Messages_service.class)).create().startCommand(0, 1);
        // Sign-in happens on the service's own threads, so the test polls until the static
        // connection exists and is authenticated.
        waitFor("the app's sign-in", () -> Messages_service.connection != null && Messages_service.connection.isAuthenticated());
    }

    @After
    public void tearDown() {
        // Running pause and stop first lets the activity's lifecycle callbacks finish while the
        // service is still alive.
        if (screen != null) screen.pause().stop();
        service.destroy();
        // the server closes the phone's socket first: otherwise Smack's disconnect can wait on its reader for good
        xmpp.stop();
        phone.disconnect();
    }

    @Test
    public void sentTextIsStoredShownAndReachesTheContact() throws Exception {
        ChatActivity chat = openChat(null);
        chat.chatField.setText("Hello there");
        chat.sendButton.performClick();

        // The first packet with a body is the sent text; its packet id keys both the activity's
        // messageIndex and the tbl_chat row.
        Message got = nextMessage();
        assertEquals("Hello there", got.getBody());
        String id = got.getPacketID();
        RightTextRow row = (RightTextRow) chat.items.get(chat.messageIndex.get(id));
        assertEquals("Hello there", row.getMessageObject().getMessage());
        // The input field is cleared once the message is sent.
        assertEquals("", chat.chatField.getText().toString());
        // The stored state moves to SERVER_DELIVERED only after the server acknowledges the
        // message; the row's tick follows that state.
        waitFor("the server's receipt", () -> state(id) == MessageState.SERVER_DELIVERED.ordinal());
        waitFor("the sent tick", () -> row.getMessageObject().getStatusIcon() == R.drawable.msg_state_sent);
        try (Cursor c = chatRow(id)) {
            assertEquals(ChatActivity.Type.sent.ordinal(), c.getInt(c.getColumnIndex("from_me")));
            assertEquals("Hello there", c.getString(c.getColumnIndex("chat_body")));
        }
    }

    @Test
    public void emptyMessageIsNotSent() throws Exception {
        ChatActivity chat = openChat(null);
        // Text made only of spaces counts as empty, so clicking send must not produce a row or a
        // packet.
        chat.chatField.setText("   ");
        chat.sendButton.performClick();
        // a blocked contact gets the unblock dialog from the Enter key too
        chat.user.setBlocked(1);
        chat.chatField.setText("Hello");
        // Sending by the editor action takes the same checks as the button, so a blocked contact
        // gets the dialog here instead of a sent message.
        chat.chatField.onEditorAction(EditorInfo.IME_ACTION_SEND);
        // Runs the posted main-looper work so that the dialog has been shown before it is read.
        idle();

        assertEquals(context().getString(R.string.unblock_user_text),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(chat.items.isEmpty());
        try (Cursor c = MessengerDatabase.database.rawQuery("SELECT * FROM tbl_chat", null)) {
            assertEquals(0, c.getCount());
        }
        // Drains the collector, waiting up to 300 ms for each packet; any packet that arrives must
        // have no body.
        for (Message m; (m = (Message) inbox.nextResult(300)) != null; ) {
            assertEquals("only chat states go out", null, m.getBody());
        }
    }

    @Test
    public void incomingMessageShowsInTheOpenChat() throws Exception {
        ChatActivity chat = openChat(null);
        Message typing = new Message(me + "@localhost", Message.Type.chat);
        // A composing chat state with no body must change the subtitle but must not add a row.
        typing.addExtension(new ChatStateExtension(ChatState.composing));
        phone.sendPacket(typing);
        waitFor("the contact's typing", () -> "typing…".equals(chat.subtitleView.getText().toString()));
        Message m = new Message(me + "@localhost", Message.Type.chat);
        m.setBody("Hi from my phone");
        // A fixed packet id lets the test find the received row through messageIndex.
        m.setPacketID("501");
        MessageExtension ext = new MessageExtension(MessageExtension.namespaceTEXT);
        ext.setProfileName("Friend");
        m.addExtension(ext);
        phone.sendPacket(m);

        waitFor("the received row", () -> chat.messageIndex.containsKey("501"));
        ChatRow row = chat.items.get(chat.messageIndex.get("501"));
        assertTrue(row instanceof ChatLeftTextRow);
        // Builds the row's view directly through rowView instead of relying on the list having
        // laid out its children.
        TextView text = (TextView) rowView(chat, row).findViewById(R.id.left_chat_text);
        assertEquals("Hi from my phone", text.getText().toString());
    }

    @Test
    public void pickedImageAndVoiceNoteAreUploadedAndSent() throws Exception {
        ChatActivity chat = openChat(null);
        File picture = new File(Environment.getExternalStorageDirectory(), "DCIM/beach.jpg");
        picture.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // A real 640 by 480 JPEG at quality 90 gives the app a decodable image to process and
            // upload.
            Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(chat).clickMenuItem(R.id.attach_gallery);
        Intent picker = shadowOf(chat).getNextStartedActivityForResult().intent;
        ArrayList<String> picked = new ArrayList<>();
        picked.add(picture.getPath());
        // Plays the gallery picker's reply, a list of file paths under the images_selected extra.
        shadowOf(chat).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("images_selected", picked));

        MessageExtension image = fileExtension(nextMessage());
        assertEquals("image", image.getFile_type());
        // The link must point into /Files/ on the API server's own port, which shows the upload
        // went there.
        assertTrue(image.getFile_link(), image.getFile_link().startsWith("http://localhost:" + api.server.getPort() + "/Files/"));
        ChatRow imageRow = onlyRow(chat, ChatImageRow.class);
        // The image row reaches FILE_COMPLETED only once its upload has finished, and it then
        // carries the sent link.
        waitFor("the uploaded image row", () -> imageRow.getMessageObject().getState() == FileStatus.FILE_COMPLETED.ordinal());
        assertEquals(image.getFile_link(), imageRow.getMessageObject().getLink());

        // hold the mic for three seconds; the device's recorder writes the file meanwhile
        android.view.View mic = chat.findViewById(R.id.chat_audio_send_button);
        // Pressing the mic starts a recording; the path of the recording is available only after
        // this press.
        mic.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // Writes 2048 zero bytes where the recorder's output goes, so the voice note has a known
        // size: file_size must read "2048".
        try (FileOutputStream out = new FileOutputStream(AudioController.sInstance.recordingMessage.getPath())) {
            out.write(new byte[2048]);
        }
        // Advances the main looper's clock by three seconds and runs whatever becomes due, so the
        // press counts as three seconds long.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        mic.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));

        MessageExtension note = fileExtension(nextMessage());
        assertEquals("recorder", note.getFile_type());
        assertEquals("2048", note.getFile_size());
        ChatRow noteRow = onlyRow(chat, RecordingRow.class);
        waitFor("the uploaded voice note row", () -> note.getFile_link().equals(noteRow.getMessageObject().getLink()));
        // Once uploaded, the voice note row is expected to rest in FILE_PAUSED rather than
        // FILE_COMPLETED.
        assertEquals(FileStatus.FILE_PAUSED.ordinal(), noteRow.getMessageObject().getState());
    }

    @Test
    public void selectedMessagesAreForwardedInChatOrderAndDeleted() throws Exception {
        ChatActivity chat = openChat(null);
        for (String text : new String[]{"first", "second", "third"}) {
            chat.chatField.setText(text);
            chat.sendButton.performClick();
            // Waiting for each message before typing the next one keeps the sends in order and the
            // collector drained.
            nextMessage();
        }
        // The items are selected third and then first, yet the forward list must hold them in chat
        // order: first, then third.
        longPress(chat, 2);
        longPress(chat, 0);
        // Action-mode item id 2 is the one the assertions below show starting ForwardActivity.
        chat.mActionMode.getMenu().performIdentifierAction(2, 0);
        idle();
        Intent forward = shadowOf(chat).getNextStartedActivity();
        assertEquals(ForwardActivity.class.getName(), forward.getComponent().getClassName());
        ArrayList<MessageObject> items = forward.getParcelableArrayListExtra(ForwardActivity.EXTRA_FORWARDS_ITEMS);
        assertEquals("first", items.get(0).getMessage());
        assertEquals("third", items.get(1).getMessage());

        // Selects "second" alone; item id 0 then asks for confirmation, and the positive button
        // deletes it from both the list and tbl_chat.
        longPress(chat, 1);
        chat.mActionMode.getMenu().performIdentifierAction(0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Only "first" and "third" remain, so "third" moves up to index 1 and becomes the last
        // stored row.
        assertEquals(2, chat.items.size());
        assertEquals("third", chat.items.get(1).getMessageObject().getMessage());
        try (Cursor c = MessengerDatabase.database.rawQuery("SELECT chat_body FROM tbl_chat ORDER BY _id", null)) {
            assertEquals(2, c.getCount());
            c.moveToLast();
            assertEquals("third", c.getString(0));
        }

        // the chosen contact's chat sends what ForwardActivity hands it
        screen.pause().stop();
        // a shared place whose address was empty is stored without its last part
        items.add(new MessageObject(friend, "Friend", "2.3376%%48.8606%%Louvre Museum%%", "", "", "", "place", 0, 0, 0, 0, 0, 0, 0,
                MessageObject.MessageType.LOCATION.ordinal(), ""));
        // The forward list goes in under the key that a chat opened from ForwardActivity reads,
        // and it is sent in list order.
        Bundle extras = new Bundle();
        extras.putParcelableArrayList("BUNDLE_FORWARDS_ITEMS", items);
        openChat(extras);
        assertEquals("first", nextMessage().getBody());
        assertEquals("third", nextMessage().getBody());
        // The place item arrives as a location extension whose name is the third field of the
        // stored string.
        MessageExtension place = (MessageExtension) nextMessage().getExtension(MessageExtension.packetName, MessageExtension.namespaceLOCATION);
        assertEquals("Louvre Museum", place.getLocation_name());
    }

    @Test
    public void aPlaceNearbyIsSharedAsALocation() throws Exception {
        PlacesServer places = new PlacesServer();
        // Starts the places server on the port named in the app's search URL, so the app's nearby
        // search reaches it.
        places.start(Uri.parse(context().getString(R.string.places_search_url)).getPort());
        try {
            Location here = new Location(LocationManager.GPS_PROVIDER);
            here.setLatitude(48.8606);
            here.setLongitude(2.3376);
            here.setTime(System.currentTimeMillis());
            // Gives the location manager a current GPS fix, which the share screen uses as its
            // position.
            shadowOf((LocationManager) context().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
            ChatActivity chat = openChat(null);
            shadowOf(chat).clickMenuItem(R.id.attach_location);
            ShadowActivity.IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
            assertEquals(ShareLocationActivity.class.getName(), pick.intent.getComponent().getClassName());
            ShareLocationActivity share = Robolectric.buildActivity(ShareLocationActivity.class, pick.intent).setup().get();
            // The wait needs more than one place, so results from the server must have arrived.
            waitFor("the places nearby", () -> share.placesList.getAdapter() != null && share.places.size() > 1);
            int louvre = -1;
            for (int i = 0; i < share.places.size(); i++) if (share.places.get(i).text1.equals("Louvre Museum")) louvre = i;
            // Clicks the Louvre entry with a null view; the confirmation dialog then sets the
            // share screen's result.
            share.placesList.performItemClick(null, louvre, louvre);
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idle();
            // Hands the share screen's result intent back to the chat as the answer to its
            // location request.
            shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(share).getResultIntent());

            Message got = nextMessage();
            assertEquals("location", got.getBody());
            MessageExtension place = (MessageExtension) got.getExtension(MessageExtension.packetName, MessageExtension.namespaceLOCATION);
            assertEquals("Louvre Museum", place.getLocation_name());
            // The latitude must be the chosen place's, not the device fix: 48.8606 is 1.1e-5 away
            // from it, which is beyond the 1e-6 tolerance.
            assertEquals(48.860611, Double.parseDouble(place.getLatitude()), 1e-6);
            onlyRow(chat, LocationRow.class);
        } finally {
            // Stopping in finally releases the server's port even when an assertion fails.
            places.stop();
        }
    }

    /** Opens the chat with the extras a contact row puts (ContactsGestureListener), plus any given. */
    private ChatActivity openChat(Bundle more) throws Exception {
        Intent intent = new Intent(context(), ChatActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("BUNDLE_CONTACT_ID", friend);
        intent.putExtra("BUNDLE_CONTACT_NAME", "Friend");
        intent.putExtra("BUNDLE_CONTACT_THUMB_URL", "0");
        // The contact's number is the country code and the number joined, 218 and 923456780, as
        // they were registered in setUp.
        intent.putExtra("contact-mo", "218923456780");
        intent.putExtra("xmpp-server", "localhost");
        intent.putExtra("voip-servers", "localhost");
        if (more != null) intent.putExtras(more);
        // setup takes the activity through create, start, postCreate and resume before the waits
        // below.
        screen = Robolectric.buildActivity(ChatActivity.class, intent).setup();
        ChatActivity chat = screen.get();
        // the unknown contact is looked up on the API and stored, and the history is loaded
        waitFor("the contact lookup", () -> chat.user != null);
        // The history and contact work runs on AsyncTask's pool, so the pool must have no active
        // or queued task before the screen is used.
        waitFor("the background tasks", () -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
        // Runs the results those tasks posted to the main thread.
        idle();
        return chat;
    }

    /**
     * AsyncTask's shared executor, cast so its active count and queue can be read.
     */
    private static final ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;

    private static void longPress(ChatActivity chat, int item) {
        ListView list = chat.messageList;
        // List positions count header views, so with one header, item 0 is position 1.
        int position = item + list.getHeaderViewsCount();
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
    }

    private static android.view.View rowView(ChatActivity chat, ChatRow row) {
        // Builds a view for the row with the adapter's render cache and a new empty map, with no
        // view to recycle.
        return row.getView(chat.getLayoutInflater(), null, 0, chat.adapter.renderCache, new java.util.HashMap<String, Integer>());
    }

    /**
     * Waits until a row of the given type exists, then returns the first one in list order.
     */
    private static ChatRow onlyRow(ChatActivity chat, Class<?> type) throws Exception {
        waitFor("a " + type.getSimpleName(), () -> {
            for (ChatRow row : chat.items) if (type.isInstance(row)) return true;
            return false;
        });
        for (ChatRow row : chat.items) if (type.isInstance(row)) return row;
        throw new AssertionError();
    }

    private Message nextMessage() throws Exception {
        final Message[] got = new Message[1];
        // pollResult does not block and removes each packet it returns, so body-less packets such
        // as chat states are dropped for good; the one-element array lets the lambda hand its
        // result back.
        waitFor("a message at the contact's phone", () -> (got[0] = (Message) inbox.pollResult()) != null && got[0].getBody() != null);
        return got[0];
    }

    private static MessageExtension fileExtension(Message m) {
        return (MessageExtension) m.getExtension(MessageExtension.packetName, MessageExtension.namespaceFIle);
    }

    /**
     * Reads the stored message_status of one message and closes the cursor.
     */
    private static int state(String id) {
        try (Cursor c = chatRow(id)) {
            return c.getInt(c.getColumnIndex("message_status"));
        }
    }

    /**
     * Fails if no row has this message id; the caller must close the cursor it gets.
     */
    private static Cursor chatRow(String messageId) {
        Cursor c = MessengerDatabase.database.rawQuery("SELECT * FROM tbl_chat WHERE message_id=?", new String[]{messageId});
        assertTrue("row " + messageId, c.moveToFirst());
        return c;
    }

    /**
     * Runs every task due on the main looper without moving its clock.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Context context() {
        return RuntimeEnvironment.getApplication();
    }
}
