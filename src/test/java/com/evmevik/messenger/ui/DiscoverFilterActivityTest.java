/*
 * Checks that the discovery filter screen saves the chosen gender and stores the server's matches
 * locally. Ana is signed in and Bob is registered with gender "2", and a filter is saved
 * beforehand. Picking spinner position 2 and tapping done must close the screen. Afterwards the
 * stored filter must hold gender "2" with the distance kept, and the user table must flag only Bob
 * as discovered.
 */
package com.evmevik.messenger.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.widget.Spinner;

import com.Hala.Messenger.R;
import com.evmevik.messenger.model.DiscoveryFilterRequest;
import com.evmevik.messenger.model.StatusResponse;
import com.evmevik.messenger.model.UserDetails;
import com.evmevik.messenger.provider.UserColumns;
import com.evmevik.messenger.testing.ApiServerRule;
import com.evmevik.messenger.testing.Waiting;
import com.evmevik.messenger.utils.AppUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DiscoverFilterActivityTest {

    @Rule
    public final ApiServerRule api = new ApiServerRule();

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void theFilterResultIsStoredAndTheScreenCloses() throws Exception {
        // signIn makes Ana the app's user; Bob is only registered on the server and never touches
        // preferences.
        api.signIn("33", "612345678", "Ana");
        String bob = api.registerUser("33", "698765432", "Bob");
        UserDetails bobProfile = new UserDetails();
        bobProfile.setUserId(bob);
        bobProfile.setFirstName("Bob");
        bobProfile.setLastName("Test");
        bobProfile.setGender("2");
        bobProfile.setMaritalStatus("1");
        bobProfile.setDateOfBirth("01/01/1995");
        // This second setProfile replaces the gender "0" and empty birth date that registerUser
        // saved, so Bob matches gender "2".
        api.call(bob, "setProfile", bobProfile, StatusResponse.class);
        // a filter saved before, with the seek bar's starting value as distance; no discovery list cached
        DiscoveryFilterRequest saved = new DiscoveryFilterRequest();
        saved.setFilterDistance("0");
        saved.setFilterGender("0");
        AppUtils.putPrefObject(saved, "filter_settings_save", app);

        final DiscoverFilterActivity filter = Robolectric.buildActivity(DiscoverFilterActivity.class,
                new Intent(app, DiscoverFilterActivity.class)).setup().get();
        ((Spinner) filter.findViewById(R.id.spinner_gender)).setSelection(2);
        shadowOf(filter).clickMenuItem(R.id.action_done);
        // Closing is the sign that the filter request has been answered and its results stored.
        Waiting.until(filter::isFinishing);

        DiscoveryFilterRequest stored = (DiscoveryFilterRequest) AppUtils.getPrefObject("filter_settings_save", app,
                DiscoveryFilterRequest.class);
        assertEquals("2", stored.getFilterGender());
        // The distance stays at the saved "0", so only the gender changed.
        assertEquals("0", stored.getFilterDistance());
        Cursor users = app.getContentResolver().query(UserColumns.CONTENT_URI, null, "user_isdiscover = 1", null, null);
        assertTrue(users.moveToNext());
        assertEquals(bob, users.getString(users.getColumnIndex("user_id")));
        // Exactly one row is flagged, so Ana herself is not among the discovered users.
        assertEquals(1, users.getCount());
        users.close();
    }
}
