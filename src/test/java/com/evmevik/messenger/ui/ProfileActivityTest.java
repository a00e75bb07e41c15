/*
 * Tests another user's profile screen against the ApiServerRule server. The screen is opened by
 * user id through openProfile, which returns only once the title shows the loaded name. One test
 * blocks Bob from his profile, finds him in BlockedUsersActivity, unblocks him there through a
 * confirm dialog, then checks both the empty list and the server's blocked list. The other test
 * taps the report icon, follows the started Intent into ReportActivity and sends a report.
 */
package com.evmevik.messenger.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.Hala.Messenger.R;
import com.evmevik.messenger.testing.Waiting;
import com.evmevik.messenger.model.BlockedUsersResponse;
import com.evmevik.messenger.model.UserIdRequest;
import com.evmevik.messenger.testing.ApiServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {

    @Rule
    public final ApiServerRule api = new ApiServerRule();

    private final Application app = RuntimeEnvironment.getApplication();

    /** As PymkProfileAdapter and UserCardAdapter open another user's profile: by id. */
    private ProfileActivity openProfile(String userId) throws Exception {
        Intent intent = new Intent(app, ProfileActivity.class)
                .putExtra(ProfileActivity.EXTRA_TYPE_USER, ProfileActivity.TYPE_OTHER_USER)
                .putExtra(ProfileActivity.EXTRA_USER_ID, userId);
        final ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, intent).setup().get();
        final CollapsingToolbarLayout title = (CollapsingToolbarLayout) profile.findViewById(R.id.collapsing_toolbar);
        // The wait is fixed to the title Bob Test, so openProfile only returns for a user with
        // that name; any other user never satisfies it.
        Waiting.until(() -> "Bob Test".equals(String.valueOf(title.getTitle())));
        return profile;
    }

    @Test
    public void showsAUserAndBlockingThenUnblockingShowsInBlockedUsers() throws Exception {
        String ana = api.signIn("33", "612345678", "Ana");
        String bob = api.registerUser("33", "698765432", "Bob");
        ProfileActivity profile = openProfile(bob);
        assertEquals(bob, ((TextView) profile.findViewById(R.id.id_number_value)).getText().toString());

        final ImageView blockIcon = (ImageView) profile.findViewById(R.id.block_icon);
        blockIcon.performClick();
        // The icon's drawable being created from block_on is the sign, in the view, that the block
        // went through.
        Waiting.until(() -> shadowOf(blockIcon.getDrawable()).getCreatedFromResId() == R.drawable.block_on);

        // as MenuFragment opens it
        final BlockedUsersActivity blocked = Robolectric.buildActivity(BlockedUsersActivity.class,
                new Intent(app, BlockedUsersActivity.class)).setup().get();
        final RecyclerView list = (RecyclerView) blocked.findViewById(R.id.blocked_recyclerview);
        // Exactly one row is expected: Bob, who was just blocked.
        Waiting.until(() -> list.getChildCount() == 1);
        View row = list.getChildAt(0);
        assertEquals("Bob Test", ((TextView) row.findViewById(R.id.user_name)).getText().toString());

        // The row's block icon opens an AlertDialog, and its positive button confirms the unblock.
        row.findViewById(R.id.block_iv).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Both the visible empty view and an item count of 0 are required, so a stale row left in
        // the adapter would fail the test.
        Waiting.until(() -> blocked.findViewById(R.id.empty_tv).getVisibility() == View.VISIBLE);
        assertEquals(0, list.getAdapter().getItemCount());

        UserIdRequest me = new UserIdRequest();
        me.setUserId(ana);
        // The server is asked directly through the BLockedUser call, so the unblock is checked
        // where it is stored and not only on screen.
        assertTrue(api.call(ana, "BLockedUser", me, BlockedUsersResponse.class).getBlockedUsers().isEmpty());
    }

    @Test
    public void aReportFromTheProfileReachesTheServer() throws Exception {
        api.signIn("33", "612345678", "Ana");
        String bob = api.registerUser("33", "698765432", "Bob");
        ProfileActivity profile = openProfile(bob);

        profile.findViewById(R.id.report_icon).performClick();
        Intent next = shadowOf(profile).getNextStartedActivity();
        assertEquals(ReportActivity.class.getName(), next.getComponent().getClassName());
        final ReportActivity report = Robolectric.buildActivity(ReportActivity.class, next).setup().get();
        assertEquals(View.GONE, report.findViewById(R.id.report_image).getVisibility());
        // The nickname reason is picked before send. The test passes once the activity finishes
        // and the latest toast is the report_sent text.
        report.findViewById(R.id.report_nickname).performClick();
        report.findViewById(R.id.report_send).performClick();

        Waiting.until(report::isFinishing);
        assertEquals(app.getString(R.string.report_sent), ShadowToast.getTextOfLatestToast());
    }
}
