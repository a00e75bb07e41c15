/*
 * Robolectric tests of the main screen reached through Launcher, with ApiServerRule answering the
 * app's API calls. Each test signs in a user, usually registers a second one, then opens
 * MainActivity through openMain, which grants permissions, runs Launcher and builds MainActivity
 * from the intent Launcher starts. Asynchronous results are waited for with until, polling views,
 * the provider or the list of sent broadcasts. touchFirstRow sends real touch events so the lists'
 * own tap and long-press handling runs. PhoneContacts supplies a one-row address book through
 * static fields set before it is installed.
 */
package com.evmevik.messenger;

import static com.evmevik.messenger.testing.Waiting.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.Hala.Messenger.R;
import com.evmevik.messenger.channels.ChannelsFragment;
import com.evmevik.messenger.chat.ChatActivity;
import com.evmevik.messenger.model.FacebookLink;
import com.evmevik.messenger.model.StatusResponse;
import com.evmevik.messenger.provider.ChannelColumns;
import com.evmevik.messenger.provider.MessengerDatabase;
import com.evmevik.messenger.testing.ApiServerRule;
import com.evmevik.messenger.testing.ReadOnlyProvider;
import com.evmevik.messenger.ui.ProfileActivity;
import com.evmevik.messenger.ui.SearchActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The main screen as Launcher opens it for a registered user, against the API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Each test signs in one account and registers any other users through this rule before
     * opening the screen.
     */
    @Rule
    public final ApiServerRule api = new ApiServerRule();

    private final Application app = RuntimeEnvironment.getApplication();

    /** The phone's address book: one contact kept on the phone alone (no account), as ContactsContract's phone table selects it. */
    public static class PhoneContacts extends ReadOnlyProvider {
        /**
         * Static because Robolectric creates the provider from its class; tests set both values
         * before setupContentProvider, and every query reads them afresh.
         */
        static String name, number;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // A fresh in-memory database per query, so each call sees exactly one row; the
            // caller's projection, selection, arguments and sort order run as real SQL against it,
            // so the app's own filter decides whether the row matches.
            SQLiteDatabase phone = SQLiteDatabase.create(null);
            phone.execSQL("CREATE TABLE data (account_type_and_data_set, contact_id, display_name, data1)");
            // Values are bound as arguments, so a name or number with spaces or quotes is stored
            // as given.
            phone.execSQL("INSERT INTO data VALUES (NULL, '1', ?, ?)", new Object[]{name, number});
            return phone.query("data", projection, selection, args, null, null, sortOrder);
        }
    }

    private MainActivity openMain() {
        return openMain(new Intent(Intent.ACTION_MAIN));
    }

    /** Launcher started with the given intent, the contacts and location permissions already granted. */
    private MainActivity openMain(Intent launch) {
        // Granting READ_CONTACTS up front means MainActivity has no permission to request; the
        // contacts test instead builds Launcher itself to drive that request.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.ACCESS_FINE_LOCATION);
        Launcher launcher = Robolectric.buildActivity(Launcher.class, launch).setup().get();
        Intent main = shadowOf(launcher).getNextStartedActivity();
        // Launcher shows nothing itself; it must start MainActivity, and that same intent, extras
        // included, is used to build it.
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, main).setup().get();
    }

    /** A finger on the list's first row: a tap, or a press held for a long press. */
    private static void touchFirstRow(RecyclerView list, long holdMillis) {
        // Touches the centre of the first row: a row at left 0, width 400, top 0, height 100 is
        // pressed at (200, 50).
        View row = list.getChildAt(0);
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Advancing the main looper's clock by the hold lets the long-press timer fire before the
        // finger lifts; a hold of 0 gives a plain tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(holdMillis));
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        // Runs the click or long-click work the list posts after the finger lifts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void theTabsShowWithDiscoverOpenOnTheServersUsersAndTheSearchBarOpensSearch() throws Exception {
        // Tab index 2 is Discover in the titles array; the only card expected is the second
        // registered user, so the signed-in user is not shown to themself.
        api.signIn("33", "612345678", "Ana");
        api.registerUser("33", "698765432", "Bob");
        MainActivity main = openMain();

        TabLayout tabs = (TabLayout) main.findViewById(R.id.tabs);
        String[] titles = {"Feeds", "Channels", "Discover", "Chat", "More"};
        assertEquals(titles.length, tabs.getTabCount());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], text(tabs.getTabAt(i).getCustomView(), R.id.tab_title));
        }
        assertEquals(2, ((ViewPager) main.findViewById(R.id.container)).getCurrentItem());
        final ListView cards = (ListView) main.findViewById(R.id.discover_cards);
        until(() -> cards.getCount() == 1);
        assertEquals("Bob", text(cards.getAdapter().getView(0, null, cards), R.id.user_info));

        main.findViewById(R.id.toolbar_search_textView).performClick();
        assertEquals(SearchActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theContactsListShowsSyncedContactsAndATapOpensTheirChat() throws Exception {
        api.signIn("33", "612345678", "Ana");
        String bob = api.registerUser("33", "698765432", "Bob");
        PhoneContacts.name = "Bobby";
        PhoneContacts.number = "06 98 76 54 32";
        Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Launcher launcher = Robolectric.buildActivity(Launcher.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
        ((ViewPager) main.findViewById(R.id.container)).setCurrentItem(3);

        // first start on a phone that has not granted the contacts permission yet: the user grants it
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_CONTACTS, asked.requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});

        final RecyclerView contacts = (RecyclerView) main.findViewById(R.id.contacts_recyclerView);
        until(() -> contacts.getChildCount() == 1);
        assertEquals("Bobby", text(contacts.getChildAt(0), R.id.contact_list_item_contacter_name));

        // A hold of 0 makes a tap, which must open the chat with the server id of the matched
        // user.
        touchFirstRow(contacts, 0);
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(bob, chat.getStringExtra("BUNDLE_CONTACT_ID"));
    }

    @Test
    public void aDeniedContactsPermissionIsNotAskedForAgainAtOnce() throws Exception {
        api.signIn("33", "612345678", "Ana");
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Launcher launcher = Robolectric.buildActivity(Launcher.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        main.onRequestPermissionsResult(1, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(asked, shadowOf(main).getLastRequestedPermission());
    }

    @Test
    public void theRecentChatsListShowsAConversationAndDeletingItRemovesIt() throws Exception {
        api.signIn("33", "612345678", "Ana");
        // A conversation is stored before the screen opens, so the Chat tab lists it on first
        // load.
        new MessengerDatabase();
        MessengerDatabase.getInstance().insertConversation("42", "Carla", "", "0", "localhost", "See you",
                Long.toString(System.currentTimeMillis()), "1", "chat", "+33611111111", "", "", "0");
        MainActivity main = openMain();
        ((ViewPager) main.findViewById(R.id.container)).setCurrentItem(3);

        final RecyclerView chats = (RecyclerView) main.findViewById(R.id.support_recyclerView);
        until(() -> chats.getChildCount() == 1);
        assertEquals("Carla", text(chats.getChildAt(0), R.id.support_recyclerView_item_caller_name));
        assertEquals("See you", text(chats.getChildAt(0), R.id.support_recyclerView_item_caller_info));

        // A one-second hold is a long press, which opens the options dialog; the item at position
        // 1 is the one this test expects to delete the conversation, both from the list and from
        // the database.
        touchFirstRow(chats, 1000);
        AlertDialog options = (AlertDialog) ShadowDialog.getLatestDialog();
        options.getListView().performItemClick(null, 1, 1);
        until(() -> chats.getAdapter().getItemCount() == 0);
        assertFalse(MessengerDatabase.conversationExists("42"));
    }

    @Test
    public void aForcedUpdateNoticeShowsItsTextAndOpensItsLink() throws Exception {
        api.signIn("33", "612345678", "Ana");
        MainActivity main = openMain();
        // as ContactSyncTask and the push service send it
        main.sendStickyBroadcast(new Intent("ACTION_FORCEUPDATE")
                .putExtra("NOTIFICATION_FORCEUPDATE_URL", "http://localhost/app.apk")
                .putExtra("NOTIFICATION_FORCEUPDATE_TEXT", "Version 2 is required"));
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Version 2 is required", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Uri.parse("http://localhost/app.apk"), shadowOf(main).getNextStartedActivity().getData());
    }

    @Test
    public void aBareChannelsReloadRequestFetchesTheChannelsAgain() throws Exception {
        api.signIn("33", "612345678", "Ana");
        String bob = api.registerUser("33", "698765432", "Bob");
        openMain();
        until(() -> sent(ChannelsFragment.ACTION_UPDATE_CHANNELS));
        assertEquals(0, channelRows());

        FacebookLink page = new FacebookLink();
        page.setUserId(bob);
        page.setFacebookId("bobs.page");
        page.setIsPublic("1");
        api.call(bob, "requestChannel", page, StatusResponse.class);
        // as CreateChannelActivity and the channel adapters ask for a reload
        app.sendBroadcast(new Intent("action_get_channels"));
        until(() -> channelRows() == 1);
    }

    @Test
    public void aLikeNotificationOpensTheLikersProfile() throws Exception {
        api.signIn("33", "612345678", "Ana");
        final String bob = api.registerUser("33", "698765432", "Bob");
        // as Redirect hands a LIKE push to Launcher
        MainActivity main = openMain(new Intent(app, Launcher.class).putExtra("is_match_like", 2).putExtra("user_id_from_push", bob));

        Intent profile = shadowOf(main).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        final ProfileActivity shown = Robolectric.buildActivity(ProfileActivity.class, profile).setup().get();
        until(() -> bob.equals(((TextView) shown.findViewById(R.id.id_number_value)).getText().toString()));
    }

    /**
     * Scans every broadcast the application sent so far, so one sent before the call still counts.
     */
    private boolean sent(String action) {
        for (Intent i : shadowOf(app).getBroadcastIntents()) if (action.equals(i.getAction())) return true;
        return false;
    }

    /**
     * Counts all stored channels with no filter; try-with-resources closes the cursor after
     * counting.
     */
    private int channelRows() {
        try (Cursor c = app.getContentResolver().query(ChannelColumns.CONTENT_URI, null, null, null, null)) {
            return c.getCount();
        }
    }
}
