/*
 * Tests SettingsActivity against the ApiServerRule server. After the location switch is flipped
 * and saved, the change must reach both the server, read back through an Initialization sync, and
 * the local settings preference, while other settings stay as they were. Deactivating the account
 * must start Launcher as a new cleared task, remove the stored profile and key, and drop the
 * account's PIN on the server.
 */
package com.evmevik.messenger.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.SwitchCompat;

import com.Hala.Messenger.R;
import com.evmevik.messenger.Launcher;
import com.evmevik.messenger.model.LegacyNotificationSettings;
import com.evmevik.messenger.model.SyncRequest;
import com.evmevik.messenger.model.UserDataResponse;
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
public class SettingsActivityTest {

    @Rule
    public final ApiServerRule api = new ApiServerRule();

    private final Application app = RuntimeEnvironment.getApplication();

    /** As MenuFragment opens it. */
    private SettingsActivity openSettings() {
        return Robolectric.buildActivity(SettingsActivity.class, new Intent(app, SettingsActivity.class)).setup().get();
    }

    @Test
    public void savedSettingsReachTheServer() throws Exception {
        String ana = api.signIn("33", "612345678", "Ana");
        final SettingsActivity settings = openSettings();
        SwitchCompat location = (SwitchCompat) settings.findViewById(R.id.switch_location);
        // Location starts enabled for a fresh sign-in, so one click turns it off.
        assertTrue(location.isChecked());

        location.performClick();
        shadowOf(settings).clickMenuItem(R.id.action_save);
        Waiting.until(settings::isFinishing);

        SyncRequest sync = new SyncRequest();
        sync.setUserId(ana);
        // Settings are kept as strings, "0" for off and "1" for on. The id-user setting is checked
        // to still be "1", untouched by the save.
        assertEquals("0", api.call(ana, "Initialization", sync, UserDataResponse.class).getSettings().getEnableLocation());
        assertEquals("0", ((LegacyNotificationSettings) AppUtils.getPrefObject("settings", app,
                LegacyNotificationSettings.class)).getEnableLocation());
        assertEquals("1", ((LegacyNotificationSettings) AppUtils.getPrefObject("settings", app,
                LegacyNotificationSettings.class)).getEnableIdUser());
    }

    @Test
    public void deactivationClearsTheAccountAndReturnsToLauncher() throws Exception {
        api.signIn("33", "612345678", "Ana");
        final SettingsActivity settings = openSettings();

        settings.findViewById(R.id.deactivate_account).performClick();
        Waiting.until(() -> shadowOf(settings).peekNextStartedActivity() != null);

        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(Launcher.class.getName(), next.getComponent().getClassName());
        // Both flags are matched exactly, so the old task, settings included, is cleared behind
        // Launcher.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());
        assertNull(AppUtils.getPrefObject("myProfile", app, Object.class));
        // The key_enc_dec entry must read as empty, which is also what getPrefString returns for
        // an absent key.
        assertEquals("", AppUtils.getPrefString(app, "key_enc_dec"));
        // The PIN is looked up by the full number: country code 33 plus 612345678 gives
        // +33612345678.
        assertNull(api.server.getPin("+33612345678"));
    }
}
