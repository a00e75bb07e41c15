/*
 * Checks the channels tab, a channel's detail screen, the create screen and a channel notification
 * against the API rule's server. Channels are seeded with createChannel and get ids 1, 2, 3 and so
 * on in creation order, which the expected rows and intents rely on. Screens are reached through
 * openMain and channelsTab, or by building DetailedChannelActivity from an intent. rows flattens
 * the tab's laid-out children into strings, so a whole tab is compared in one until. The waits are
 * needed because lists fill only after asynchronous server calls.
 */
package com.evmevik.messenger.channels;

import static com.evmevik.messenger.testing.Waiting.until;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.Hala.Messenger.R;
import com.evmevik.messenger.ChannelsRedirect;
import com.evmevik.messenger.Launcher;
import com.evmevik.messenger.MainActivity;
import com.evmevik.messenger.gcm.MyGcmListenerService;
import com.evmevik.messenger.model.ApiResponse;
import com.evmevik.messenger.model.FacebookLink;
import com.evmevik.messenger.model.JoinChannelRequest;
import com.evmevik.messenger.model.RecentChannelIds;
import com.evmevik.messenger.model.StatusResponse;
import com.evmevik.messenger.testing.ApiServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The channels tab, a channel's screen and the create screen, against the API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ChannelsTest {

    /**
     * Supplies signIn, registerUser, call and the server that holds posts; each test seeds through
     * it before opening any screen.
     */
    @Rule
    public final ApiServerRule api = new ApiServerRule();

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Of the four channels, bobs.diary (id 3, created with "0") must not show at all. bobs.club
     * shows as followed because Ana joined id 2, anas.page as hers, and bobs.news as featured,
     * with the create row last.
     */
    @Test
    public void theChannelsTabListsFeaturedFollowedAndOwnChannels() throws Exception {
        String ana = api.signIn("33", "612345678", "Ana");
        String bob = api.registerUser("33", "698765432", "Bob");
        createChannel(bob, "bobs.news", "1");
        createChannel(bob, "bobs.club", "1");
        createChannel(bob, "bobs.diary", "0");
        createChannel(ana, "anas.page", "1");
        join(ana, "2");

        RecyclerView list = channelsTab(openMain());
        until(() -> rows(list).equals(asList("1 bobs.news", "2 bobs.club", "3 anas.page", "create")));
        // The first row's number and label are joined with a space, so a channel nobody joined
        // reads "0 members".
        assertEquals("0 members", members(list.getChildAt(0)));
    }

    /**
     * With no channels yet, only the create row shows; the new channel must then appear as Ana's
     * own.
     */
    @Test
    public void creatingAPublicChannelSendsTheRequestAndTheListShowsIt() throws Exception {
        api.signIn("33", "612345678", "Ana");
        String bob = api.registerUser("33", "698765432", "Bob");
        MainActivity main = openMain();
        RecyclerView list = channelsTab(main);
        until(() -> rows(list).equals(asList("create")));

        list.getChildAt(0).performClick();
        CreateChannelActivity create = Robolectric.buildActivity(CreateChannelActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        ((EditText) create.findViewById(R.id.add_facebookid_et)).setText("anas.page");
        create.findViewById(R.id.visible_to_layout).performClick();
        // Visibility is picked in a dialog; its first radio button sets the value the screen then
        // shows as "Public".
        RadioGroup visibility = (RadioGroup) ShadowDialog.getLatestDialog().findViewById(R.id.radiogroup_visibleto);
        visibility.getChildAt(0).performClick();
        assertEquals("Public", text(create.getWindow().getDecorView(), R.id.visible_value));
        shadowOf(create).clickMenuItem(R.id.action_create);

        // The screen must finish first; only then is the tab expected to list the new channel.
        until(create::isFinishing);
        until(() -> rows(list).equals(asList("3 anas.page", "create")));
        // public: another user is offered it
        RecentChannelIds first = new RecentChannelIds();
        // Only Bob's user id is set; the answer must be flagged "1" and its result must contain
        // anas.page.
        first.setUserId(bob);
        ApiResponse offered = api.call(bob, "SelectChannels", first, ApiResponse.class);
        assertEquals("1", offered.getIsRecommanded());
        assertTrue(offered.getResult().contains("anas.page"));
    }

    @Test
    public void aChannelOpensOnItsPostsAndTheNextPageLoadsOnScroll() throws Exception {
        api.signIn("33", "612345678", "Ana");
        String bob = api.registerUser("33", "698765432", "Bob");
        createChannel(bob, "bobs.news", "1");
        for (int i = 1; i <= 12; i++) api.server.addPost("1", 0, "Post " + i, null);

        // as a featured row of the channels tab opens it
        Intent open = new Intent(app, DetailedChannelActivity.class)
                .putExtra("channel_id", "1").putExtra("channel_title", "bobs.news").putExtra("channel_type", 1);
        DetailedChannelActivity detail = Robolectric.buildActivity(DetailedChannelActivity.class, open).setup().get();
        RecyclerView posts = (RecyclerView) detail.findViewById(R.id.detailed_rv);
        // 11 items means the header plus a first page of 10 posts out of 12, newest first, so
        // child 1 is "Post 12".
        until(() -> posts.getAdapter() != null && posts.getAdapter().getItemCount() == 11);
        assertEquals("bobs.news", text(posts.getChildAt(0), R.id.channel_title));
        assertEquals("Post 12", text(posts.getChildAt(1), R.id.feed_row_caption));
        assertEquals("bobs.news", text(posts.getChildAt(1), R.id.feed_row_user_name));

        // Scrolling inside the polled condition moves 300 pixels on each poll until the next page
        // lands and the count reaches 13, the header plus all 12 posts.
        until(() -> {
            posts.scrollBy(0, 300);
            return posts.getAdapter().getItemCount() == 13;
        });
        // A large scroll brings the end of the list on screen; after idling, the last laid-out
        // child must be the oldest post.
        posts.scrollBy(0, 5000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Post 1", text(posts.getChildAt(posts.getChildCount() - 1), R.id.feed_row_caption));
    }

    /**
     * One header view is held for the whole test, so its join button and member count are polled
     * as the screen updates them in place.
     */
    @Test
    public void joiningAndLeavingChangeTheMemberCountAndJoiningListsItAsFollowed() throws Exception {
        api.signIn("33", "612345678", "Ana");
        String bob = api.registerUser("33", "698765432", "Bob");
        createChannel(bob, "bobs.news", "1");
        MainActivity main = openMain();
        RecyclerView list = channelsTab(main);
        until(() -> rows(list).equals(asList("1 bobs.news", "create")));

        list.getChildAt(0).performClick();
        DetailedChannelActivity detail = Robolectric.buildActivity(DetailedChannelActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        RecyclerView posts = (RecyclerView) detail.findViewById(R.id.detailed_rv);
        until(() -> posts.getChildCount() == 2);
        View header = posts.getChildAt(0);
        assertEquals("0", text(header, R.id.channel_member_nbr));

        header.findViewById(R.id.join_btn).performClick();
        until(() -> "Member".equals(text(header, R.id.join_btn)));
        // Compared as one string: the count view and the label view together must read "1 member".
        assertEquals("1 member", text(header, R.id.channel_member_nbr) + text(header, R.id.following_members));
        // Joining also moves the channel in the tab from featured to followed.
        until(() -> rows(list).equals(asList("2 bobs.news", "create")));

        // Leaving needs confirmation: the same button opens a dialog whose positive button is then
        // clicked.
        header.findViewById(R.id.join_btn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        until(() -> "Join".equals(text(header, R.id.join_btn)));
        assertEquals("0 ", text(header, R.id.channel_member_nbr));
    }

    /**
     * A push message tagged CHANNEL_NEW_POST for channel 2 goes to the listener service; tapping
     * the resulting notification must lead to channel 2's screen.
     */
    @Test
    public void aChannelNotificationsTapOpensThatChannel() throws Exception {
        api.signIn("33", "612345678", "Ana");
        String bob = api.registerUser("33", "698765432", "Bob");
        createChannel(bob, "bobs.news", "1");
        createChannel(bob, "bobs.club", "1");
        api.server.addPost("2", 0, "Welcome to the club", null);

        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Built and started once by hand, with the payload as a JSON string in the "message"
        // extra.
        Robolectric.buildService(MyGcmListenerService.class, new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("from", "1")
                .putExtra("message", "{\"TAG\":\"CHANNEL_NEW_POST\",\"ID\":\"2\",\"TITLE\":\"bobs.club\",\"TEXT\":\"New post\"}"))
                .create().startCommand(0, 1);
        until(() -> shadowOf(notifications).size() == 1);
        Intent tap = shadowOf(shadowOf(notifications).getAllNotifications().get(0).contentIntent).getSavedIntent();

        // the main screen is open
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.baseActivity = new ComponentName(app, MainActivity.class);
        // Robolectric's ActivityManager will report this single task to any caller,
        // ChannelsRedirect included.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        // Only create is run, so the next started activity read right after must come from the
        // redirect's onCreate.
        Robolectric.buildActivity(ChannelsRedirect.class, tap).create();
        DetailedChannelActivity detail = Robolectric.buildActivity(DetailedChannelActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        RecyclerView posts = (RecyclerView) detail.findViewById(R.id.detailed_rv);
        until(() -> posts.getChildCount() == 2);
        assertEquals("bobs.club", text(posts.getChildAt(0), R.id.channel_title));
        assertEquals("Welcome to the club", text(posts.getChildAt(1), R.id.feed_row_caption));
    }

    /**
     * Fails the test unless the server answers with status code "0"; ids follow creation order
     * across all users.
     */
    private void createChannel(String owner, String page, String isPublic) throws Exception {
        FacebookLink link = new FacebookLink();
        link.setUserId(owner);
        link.setFacebookId(page);
        link.setIsPublic(isPublic);
        assertEquals("0", api.call(owner, "requestChannel", link, StatusResponse.class).getStatusCode().getCode());
    }

    private void join(String user, String channelId) throws Exception {
        JoinChannelRequest join = new JoinChannelRequest();
        join.setUserId(user);
        join.setChannelId(channelId);
        join.setIsJoin("1");
        api.call(user, "joinChannel", join, StatusResponse.class);
    }

    /** Launcher started for a registered user, as the home screen does. */
    private MainActivity openMain() {
        // Permissions are granted before Launcher is built; MainActivity is then built from the
        // intent Launcher started.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.ACCESS_FINE_LOCATION);
        Launcher launcher = Robolectric.buildActivity(Launcher.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        return Robolectric.buildActivity(MainActivity.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
    }

    private static RecyclerView channelsTab(MainActivity main) {
        ((ViewPager) main.findViewById(R.id.container)).setCurrentItem(1);
        // Page 1 of the pager, selected just above, is the channels tab.
        return (RecyclerView) main.findViewById(R.id.channels_recycler_view);
    }

    /** Each row as "type title" (1 featured, 2 following, 3 yours), the create row as "create". */
    private static List<String> rows(RecyclerView list) {
        // Indexed by view type, so slot 0 is unused and type 4 is never looked up. For example, a
        // type 2 row titled bobs.club becomes "2 bobs.club". Only laid-out children are read, so
        // rows off screen are missed.
        int[] titles = {0, R.id.featured_title, R.id.following_title, R.id.yours_title};
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            int type = list.getChildViewHolder(row).getItemViewType();
            rows.add(type == 4 ? "create" : type + " " + text(row, titles[type]));
        }
        return rows;
    }

    private static String members(View featuredRow) {
        return text(featuredRow, R.id.featured_member_nbr) + " " + text(featuredRow, R.id.featured_members);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
