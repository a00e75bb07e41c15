/*
 * Drives the profile editor through its views and menu against the ApiServerRule server, then
 * reads the stored profile back with serverProfile. The first test opens the editor as
 * ProfileActivity does, from the Intent its edit item starts. That way the editor's result can be
 * fed back to the same ProfileActivity and its title and birthday checked. The second test opens
 * the editor directly and checks two things: an empty first name is refused, and the birthday
 * picker is rebuilt after a cancel.
 */
package com.evmevik.messenger.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.CollapsingToolbarLayout;
import android.widget.TextView;

import com.Hala.Messenger.R;
import com.evmevik.messenger.testing.Waiting;
import com.evmevik.messenger.model.AccountConfig;
import com.evmevik.messenger.model.SyncRequest;
import com.evmevik.messenger.model.UserDataResponse;
import com.evmevik.messenger.testing.ApiServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class EditProfileActivityTest {

    @Rule
    public final ApiServerRule api = new ApiServerRule();

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Reads a user's stored profile the way an Initialization call does: a SyncRequest carrying
     * only the user id is sent as that user, and the profile is taken from the UserDataResponse.
     */
    private AccountConfig serverProfile(String id) throws Exception {
        SyncRequest sync = new SyncRequest();
        sync.setUserId(id);
        return api.call(id, "Initialization", sync, UserDataResponse.class).getProfile();
    }

    @Test
    public void anEditedNameAndBirthdayAreSavedOnTheServerAndShownBack() throws Exception {
        String ana = api.signIn("33", "612345678", "Ana");
        // as MenuFragment opens the own profile, then its edit action
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, new Intent(app, ProfileActivity.class)
                .putExtra(ProfileActivity.EXTRA_TYPE_USER, ProfileActivity.TYPE_MY_USER)).setup().get();
        shadowOf(profile).clickMenuItem(R.id.action_edit);
        Intent editIntent = shadowOf(profile).getNextStartedActivity();
        final EditProfileActivity edit = Robolectric.buildActivity(EditProfileActivity.class, editIntent).setup().get();

        edit.getFirstNameField().setText("Anna");
        edit.getBirthdayView().performClick();
        // The main looper is idled so that any work posted by the click has run before
        // getLatestDialog is read.
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so month 4 is May and the field is expected to read
        // 17/05/1990.
        picker.updateDate(1990, 4, 17);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("17/05/1990", edit.getBirthdayView().getText().toString());
        shadowOf(edit).clickMenuItem(R.id.action_save);
        Waiting.until(edit::isFinishing);

        AccountConfig saved = serverProfile(ana);
        assertEquals("Anna", saved.getFirstName());
        assertEquals("17/05/1990", saved.getDateOfBirth());
        // The editor's result Intent goes back to ProfileActivity as an OK result for the same
        // editIntent. The expected title pairs the new first name with the last name Test, which
        // the edit left alone.
        shadowOf(profile).receiveResult(editIntent, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        assertEquals("Anna Test", String.valueOf(((CollapsingToolbarLayout) profile.findViewById(R.id.collapsing_toolbar)).getTitle()));
        assertEquals("17/05/1990", ((TextView) profile.findViewById(R.id.birthday_value)).getText().toString());
    }

    @Test
    public void anEmptyNameIsRefusedAndTheBirthdayPickerOpensAgainAfterACancel() throws Exception {
        String ana = api.signIn("33", "612345678", "Ana");
        EditProfileActivity edit = Robolectric.buildActivity(EditProfileActivity.class,
                new Intent(app, EditProfileActivity.class)).setup().get();

        edit.getFirstNameField().setText("");
        shadowOf(edit).clickMenuItem(R.id.action_save);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(edit.isFinishing());
        // Neither finishing nor a progress dialog shows that the empty name is stopped in the
        // activity, and the server still holds Ana.
        assertFalse(edit.progressDialog.isShowing());
        assertEquals("Ana", serverProfile(ana).getFirstName());

        edit.getBirthdayView().performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog first = (DatePickerDialog) ShadowDialog.getLatestDialog();
        first.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        edit.getBirthdayView().performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A different dialog object after the cancel means the second click builds a new picker
        // rather than reusing the cancelled one.
        assertFalse(first == ShadowDialog.getLatestDialog());
    }
}
