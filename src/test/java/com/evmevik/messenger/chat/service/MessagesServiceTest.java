/*
 * Tests Messages_service and its listeners against a local XMPP server, with a plain Smack
 * connection logged in as the contact playing the other phone. setUp signs the app user in on the
 * API side but never starts the service; tests call startTheApp or signInTheApp themselves, so one
 * test can have the server hold a message before the app connects. Results are checked in tbl_chat
 * through chatRow and waitForState, in broadcasts captured by listen, and in packets from the
 * phone's collectors, each filtered by extension.
 */
package com.evmevik.messenger.chat.service;

import static com.evmevik.messenger.testing.Waiting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Looper;

import com.evmevik.messenger.chat.ChatActivity;
import com.evmevik.messenger.chat.ChatBaseAdapter;
import com.evmevik.messenger.chat.MessageObject;
import com.evmevik.messenger.chat.MessageObject.MessageState;
import com.evmevik.messenger.model.AccountConfig;
import com.evmevik.messenger.provider.MessengerDatabase;
import com.evmevik.messenger.testing.ApiServerRule;
import com.evmevik.messenger.utils.AppUtils;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.DeliveredClientMessage;
import org.jivesoftware.smack.packet.DeliveredMessage;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.MessageExtension;
import org.jivesoftware.smack.packet.Packet;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;

import standin.xmpp.XmppServer;

/**
 * The app's own service and listeners as one user and a plain Smack connection as the other phone,
 * both signed in to the XMPP stand-in that the API stand-in's profile points at.
 */
@RunWith(RobolectricTestRunner.class)
public class MessagesServiceTest {

    @Rule
    public final ApiServerRule api = new ApiServerRule();
    private final XmppServer xmpp = new XmppServer();
    /**
     * Receivers registered by listen append to this list; tests read it only after waiting for it
     * to become non-empty.
     */
    private final List<Intent> broadcasts = new ArrayList<>();
    /**
     * Stays null until a test starts the service, and is reset to null after a test destroys it,
     * so tearDown destroys it at most once.
     */
    private ServiceController<Messages_service> service;
    private XMPPConnection phone;
    private String me, friend;

    @Before
    public void setUp() throws Exception {
        SmackConfiguration.setLocalSocks5ProxyEnabled(false);
        // the device plays the in-app tone
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        // each test is a fresh app process
        Messages_service.connection = null;
        Messages_service.reconnectLocked = false;
        Messages_service.connectPending = false;
        // A new database for each test, created before anything stores rows.
        new MessengerDatabase();
        xmpp.start(0);
        api.server.setXmpp("localhost", xmpp.getPort());
        friend = api.registerUser("218", "923456780", "Friend");
        me = api.signIn("218", "912345670", "Me");

        phone = new XMPPConnection(new ConnectionConfiguration("localhost", xmpp.getPort(), "localhost"));
        phone.connect();
        // The phone is online before the app starts, so messages and receipts between them are
        // delivered directly.
        phone.login(friend + "@localhost", "phone-password");
    }

    @After
    public void tearDown() {
        if (service != null) {
            service.destroy();
        }
        // the server closes the phone's socket first: otherwise Smack's disconnect can wait on its reader for good
        xmpp.stop();
        if (phone != null) {
            phone.disconnect();
        }
    }

    @Test
    public void messageFromTheOtherPhoneIsStoredAndShownInTheOpenChat() throws Exception {
        AppUtils.putPrefString(context(), friend, "KEY_LAST_ID_");
        listen("DISPLAY_CHAT_" + friend);
        // The collector is created before the app signs in, so the app's received receipt cannot
        // be missed.
        PacketCollector receipts = phone.createPacketCollector(extension(DeliveredClientMessage.RECEIVED, DeliveredClientMessage.xmlns_received));
        signInTheApp();

        // The ampersand makes the body pass through XML escaping; the broadcast text is compared
        // after unescapeTokens.
        phone.sendPacket(textMessage(me, "101", "Hello & welcome", "Friend"));

        waitFor("the chat broadcast", () -> !broadcasts.isEmpty());
        MessageObject shown = broadcasts.get(0).getParcelableExtra("BUNDLE_MESSAGE_OBJECT");
        assertEquals("Hello & welcome", AppUtils.unescapeTokens(shown.message));
        // The broadcast object carries the packet id 101 in its thumbUrl field.
        assertEquals("101", shown.thumbUrl);
        try (Cursor row = chatRow("101")) {
            assertEquals(friend, row.getString(row.getColumnIndex("remote_jid")));
            assertEquals(ChatActivity.Type.received.ordinal(), row.getInt(row.getColumnIndex("from_me")));
            assertEquals(MessageState.RECEIVED.ordinal(), row.getInt(row.getColumnIndex("message_status")));
        }
        // Waits up to five seconds for the app's received receipt; it must name the same packet
        // id.
        DeliveredClientMessage receipt = (DeliveredClientMessage) receipts.nextResult(5000)
                .getExtension(DeliveredClientMessage.RECEIVED, DeliveredClientMessage.xmlns_received);
        assertEquals("101", receipt.getId());
        // the app is in the background, so the message also waits as unread with a notification
        assertNotNull(shadowOf((NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(333369));
    }

    @Test
    public void sentMessageReachesTheOtherPhoneAndItsReceiptsMoveTheMessageState() throws Exception {
        // Only packets with the text extension are collected, so receipts and chat states stay out
        // of this inbox.
        PacketCollector inbox = phone.createPacketCollector(extension(MessageExtension.packetName, MessageExtension.namespaceTEXT));
        signInTheApp();

        // Uses the profile name stored at sign-in, the name the app puts on its own messages.
        String myName = ((AccountConfig) AppUtils.getPrefObject("myProfile", context(), AccountConfig.class)).getFullName();
        Message m = textMessage(friend, "201", "Are you there?", myName);
        long now = System.currentTimeMillis();
        // The row has to exist before sending, since waitForState reads it by message_id and fails
        // when there is none; it starts as NOT_SENT.
        MessengerDatabase.getInstance().insertChat(friend, "Friend", "", "201", ChatActivity.Type.sent.ordinal(),
                ChatBaseAdapter.RowType.RIGHT_CHAT_TEXT.toString(), "Are you there?", MessageState.NOT_SENT.ordinal(),
                "", "", "", "", "", ChatBaseAdapter.FileStatus.NOT_FILE.ordinal(), "0.0", "0.0", m.toXML(), "" + now, "" + now);
        Messages_service.sendMessage(m);

        Message got = (Message) inbox.nextResult(5000);
        assertEquals("Are you there?", got.getBody());
        assertEquals(myName, ((MessageExtension) got.getExtension(MessageExtension.packetName, MessageExtension.namespaceTEXT)).getProfileName());
        // The server's acknowledgement moves the row to SERVER_DELIVERED before any receipt from
        // the contact.
        waitForState("201", MessageState.SERVER_DELIVERED);

        // Registered before the receipts go out, so their delivered broadcast is captured.
        listen("DISPLAY_DELIVERED_" + friend);
        phone.sendPacket(receipt(DeliveredClientMessage.RECEIVED, DeliveredClientMessage.xmlns_received, "201"));
        // Each receipt has to land before the next one is sent, so the state moves through
        // CONTACT_DELIVERED and then CONTACT_READ in that order.
        waitForState("201", MessageState.CONTACT_DELIVERED);
        phone.sendPacket(receipt(DeliveredClientMessage.READ, DeliveredClientMessage.xmlns_read, "201"));
        waitForState("201", MessageState.CONTACT_READ);

        waitFor("the delivered broadcast", () -> !broadcasts.isEmpty());
        // The delivered broadcast lists exactly the one affected message id.
        assertEquals("[201]", broadcasts.get(0).getStringArrayListExtra("chat_id_array").toString());
    }

    @Test
    public void messageSentWhileTheServiceIsStoppedArrivesWhenItSignsIn() throws Exception {
        // Collects the server's acknowledgements of messages the phone sends.
        PacketCollector acks = phone.createPacketCollector(extension(DeliveredMessage.packetName, DeliveredMessage.nameSpace));
        phone.sendPacket(textMessage(me, "301", "Call me later", "Friend"));
        // An acknowledgement while the app is offline shows that the server holds the message for
        // later delivery.
        assertNotNull("the server took the message", acks.nextResult(5000));

        // Starts the service without waiting for sign-in; the held message is delivered once the
        // app connects.
        startTheApp();

        waitFor("the queued message", () -> MessengerDatabase.getInstance().chatMessageExists(friend, "301"));
        try (Cursor row = chatRow("301")) {
            assertEquals("Call me later", AppUtils.unescapeTokens(row.getString(row.getColumnIndex("chat_body"))));
        }
        // The message is also kept in the pending table for its sender, which the test treats as
        // unread.
        try (Cursor pending = MessengerDatabase.getInstance().queryPendingByJid(friend)) {
            assertTrue("kept as unread", pending.moveToFirst());
            assertEquals("301", pending.getString(pending.getColumnIndex("message_id")));
        }
    }

    @Test
    public void disconnectActionLeavesTheAppSignedOutAndDestroyEndsTheNetworkCheck() throws Exception {
        signInTheApp();
        // Kept so the test can later check that the service still holds this same connection
        // object.
        XMPPConnection signedIn = Messages_service.connection;
        context().sendBroadcast(new Intent(Messages_service.ACTION_DISCONNECT_XMPP));
        waitFor("the closed connection", () -> !signedIn.isConnected());
        // a reconnection would first drop the closed connection
        Thread.sleep(500);
        // The same object shows that no reconnection replaced the closed connection.
        assertSame(signedIn, Messages_service.connection);

        // The thread is read before destroy so the test can check afterwards that it has ended.
        Thread networkCheck = service.get().networkCheckThread;
        service.destroy();
        service = null;
        // Waits at most two seconds for the network-check thread to finish.
        networkCheck.join(2000);
        assertFalse(networkCheck.isAlive());
    }

    /** Starts Messages_service as MainActivity and ChatActivity do. */
    private void startTheApp() {
        // Flags 0 and start id 1; returns at once without waiting for the XMPP sign-in.
        service = Robolectric.buildService(Messages_service.class, new Intent(context(), Messages_service.class)).create().startCommand(0, 1);
    }

    private void signInTheApp() throws Exception {
        startTheApp();
        // Sign-in runs off the test thread, so the test polls the service's loggedIn flag.
        waitFor("the app's sign-in", () -> service.get().loggedIn);
    }

    /** What ChatActivity.sendTextMessage builds. */
    private static Message textMessage(String to, String id, String text, String profileName) {
        Message m = new Message(to + "@localhost", Message.Type.chat);
        m.setBody(text);
        m.setPacketID(id);
        MessageExtension ext = new MessageExtension(MessageExtension.namespaceTEXT);
        ext.setProfileName(profileName);
        m.addExtension(ext);
        return m;
    }

    /** What Messages_service.sendReceipt sends. */
    private Message receipt(String kind, String namespace, String id) {
        // The receipt is addressed to the app user and carries the id of the message it confirms.
        Message m = new Message(me + "@localhost", Message.Type.chat);
        m.addExtension(new DeliveredClientMessage(kind, namespace, id));
        return m;
    }

    /**
     * Accepts any packet that carries an extension with this element name and namespace, whatever
     * its type.
     */
    private static PacketFilter extension(final String element, final String namespace) {
        return new PacketFilter() {
            public boolean accept(Packet packet) {
                return packet.getExtension(element, namespace) != null;
            }
        };
    }

    /**
     * Each call registers one more receiver, and all of them add to the same broadcasts list.
     */
    private void listen(String action) {
        context().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, new IntentFilter(action), Context.RECEIVER_NOT_EXPORTED);
    }

    private static Cursor chatRow(String messageId) {
        // Fails if no row has this message id; the caller must close the returned cursor.
        Cursor c = MessengerDatabase.database.rawQuery("SELECT * FROM tbl_chat WHERE message_id=?", new String[]{messageId});
        assertTrue("row " + messageId, c.moveToFirst());
        return c;
    }

    private static void waitForState(final String messageId, final MessageState state) throws Exception {
        // Opens and closes a new cursor on every poll, so each check sees the latest stored
        // status.
        waitFor("message " + messageId + " " + state, () -> {
            try (Cursor row = chatRow(messageId)) {
                return row.getInt(row.getColumnIndex("message_status")) == state.ordinal();
            }
        });
    }

    private static Context context() {
        return RuntimeEnvironment.getApplication();
    }
}
