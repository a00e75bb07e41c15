/*
 * Checks the main screen's feeds tab, from data seeded on the server to what is shown and what
 * taps open. Each test seeds users, channels, contacts or posts through the API rule and grants
 * permissions. It then builds Launcher, builds MainActivity from the intent Launcher started, and
 * selects the pager page. Rows load asynchronously, so checks first wait with until on item and
 * child counts. Only then do they read row text, the next started intent, or the fragment placed
 * in the main container.
 */
package com.evmevik.messenger.adapters;

import static com.evmevik.messenger.testing.Waiting.until;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.Hala.Messenger.R;
import com.evmevik.messenger.Launcher;
import com.evmevik.messenger.MainActivity;
import com.evmevik.messenger.channels.DetailedChannelActivity;
import com.evmevik.messenger.fragment.MediaImageFragment;
import com.evmevik.messenger.model.FacebookLink;
import com.evmevik.messenger.model.JoinChannelRequest;
import com.evmevik.messenger.model.StatusResponse;
import com.evmevik.messenger.testing.ApiServerRule;
import com.evmevik.messenger.ui.PYMKActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The feeds tab of the main screen, against the API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FeedAdapterTest {

    /**
     * JUnit applies this rule around each test; its signIn, registerUser, addContact, call and
     * server members are how the tests put data on the server.
     */
    @Rule
    public final ApiServerRule api = new ApiServerRule();

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void theFeedsTabShowsAJoinedChannelsPostsAndATappedImageOpensFullScreen() throws Exception {
        // Ana is the signed-in user whose feed is checked; Bob is only registered, and his
        // returned id owns the channels below.
        String ana = api.signIn("33", "612345678", "Ana");
        String bob = api.registerUser("33", "698765432", "Bob");
        // Created in this order, bobs.news and bobs.club get channel ids 1 and 2, which the join
        // and addPost calls below rely on.
        for (String page : new String[]{"bobs.news", "bobs.club"}) {
            FacebookLink link = new FacebookLink();
            link.setUserId(bob);
            link.setFacebookId(page);
            link.setIsPublic("1");
            api.call(bob, "requestChannel", link, StatusResponse.class);
        }
        JoinChannelRequest join = new JoinChannelRequest();
        join.setUserId(ana);
        // Ana joins channel 2 only, so the post added to channel 1 must stay out of her feed.
        join.setChannelId("2");
        join.setIsJoin("1");
        api.call(ana, "joinChannel", join, StatusResponse.class);
        // Were the channel 1 post shown, the count would be 4, so waiting for exactly 3 rows also
        // checks that it is left out.
        api.server.addPost("1", 0, "Not for Ana", null);
        api.server.addPost("2", 0, "Meeting at eight", null);
        String photo = "http://localhost:" + api.server.getPort() + "/Files/photo.jpg";
        api.server.addPost("2", 1, "The new room", photo);

        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.ACCESS_FINE_LOCATION);
        Launcher launcher = Robolectric.buildActivity(Launcher.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        // MainActivity is built from the intent Launcher started, so it receives whatever extras
        // Launcher put on it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
        ((ViewPager) main.findViewById(R.id.container)).setCurrentItem(0);
        // Page 0, selected just above, is the feeds tab; the channels tests use page 1.
        RecyclerView feeds = (RecyclerView) main.findViewById(R.id.feeds_recycler_view);
        // the header row, then the club's posts, newest first
        until(() -> feeds.getAdapter().getItemCount() == 3 && feeds.getChildCount() == 3);
        // The image post was added last, so as the newest it sits right after the header at index
        // 1, ahead of the text-only post.
        View image = feeds.getChildAt(1), text = feeds.getChildAt(2);
        // A post's user-name slot shows its channel's name, not Bob, who owns the channel.
        assertEquals("bobs.club", text(image, R.id.feed_row_user_name));
        assertEquals("The new room", text(image, R.id.expandable_text));
        assertEquals("Meeting at eight", text(text, R.id.feed_row_caption));

        text.findViewById(R.id.feed_row_user_name).performClick();
        Intent channel = shadowOf(main).getNextStartedActivity();
        assertEquals(DetailedChannelActivity.class.getName(), channel.getComponent().getClassName());
        assertEquals("2", channel.getStringExtra("channel_id"));

        image.findViewById(R.id.feed_row_main_image).performClick();
        // The image tap puts a fragment into the main container through work queued on the main
        // looper, so the looper is idled before the lookup.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment full = main.getSupportFragmentManager().findFragmentById(R.id.mainFragmentContainer);
        assertEquals(MediaImageFragment.class, full.getClass());
        assertEquals(photo, full.getArguments().getString("image_url"));
        assertEquals("The new room", text(full.getView(), R.id.media_image_tv_caption));
    }

    @Test
    public void theFeedsStripShowsAFavouritesFavouriteAndSeeMoreListsThem() throws Exception {
        String ana = api.signIn("33", "612345678", "Ana");
        String bob = api.registerUser("33", "698765432", "Bob");
        api.registerUser("33", "655555555", "Carla");
        api.addContact(ana, "0698765432");
        api.addContact(bob, "0655555555");

        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.ACCESS_FINE_LOCATION);
        Launcher launcher = Robolectric.buildActivity(Launcher.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
        ((ViewPager) main.findViewById(R.id.container)).setCurrentItem(0);
        RecyclerView feeds = (RecyclerView) main.findViewById(R.id.feeds_recycler_view);
        until(() -> feeds.getChildCount() == 1);
        RecyclerView strip = (RecyclerView) feeds.getChildAt(0).findViewById(R.id.row_recyclerview);
        // The strip is a nested list laid out on its own, so it needs its own wait before its
        // first child is read.
        until(() -> strip.getChildCount() == 1);
        assertEquals("Carla Test", text(strip.getChildAt(0), R.id.pymk_name));

        feeds.getChildAt(0).findViewById(R.id.see_more).performClick();
        Intent more = shadowOf(main).getNextStartedActivity();
        assertEquals(PYMKActivity.class.getName(), more.getComponent().getClassName());
        PYMKActivity list = Robolectric.buildActivity(PYMKActivity.class, more).setup().get();
        RecyclerView people = (RecyclerView) list.findViewById(R.id.pymk_recycler_view);
        assertEquals(1, people.getChildCount());
        assertEquals("Carla Test", text(people.getChildAt(0), R.id.user_name));
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
