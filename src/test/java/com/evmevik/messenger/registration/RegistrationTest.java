/*
 * Drives the app's registration screens under Robolectric against an in-process API server started
 * per test by ApiServerRule, with a French SIM set before every test. Each test starts from
 * Launcher, types a number, reads the issued PIN straight from the server, and walks the screens
 * the app starts in turn. The helpers enterNumber, verify and choose each build the next activity
 * from the intent the previous one started. Preferences read through pref() show which
 * registration state the app stored at each step. The Waiting.until calls pump the main looper
 * until HTTP replies have landed.
 */
package com.evmevik.messenger.registration;

import static com.evmevik.messenger.testing.Waiting.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.Hala.Messenger.R;
import com.evmevik.messenger.Launcher;
import com.evmevik.messenger.MainActivity;
import com.evmevik.messenger.gcm.RegistrationIntentService;
import com.evmevik.messenger.testing.ApiServerRule;
import com.evmevik.messenger.ui.EditProfileActivity;
import com.evmevik.messenger.ui.SplashActivity;
import com.evmevik.messenger.utils.AppUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/** From Launcher through number, PIN, package and splash screen to the main screen, against the API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

    /**
     * The rule starts a fresh server on a free port before each test, points the app's API link at
     * it, and stops it afterwards, so no test sees users left by another.
     */
    @Rule
    public final ApiServerRule api = new ApiServerRule();

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void frenchSim() {
        // The SIM country makes the number screen show "+33", which numberScreen waits for, so
        // "612345678" is registered as "+33612345678", the key later passed to getPin.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("fr");
    }

    @Test
    public void aNewNumberAndThePinFromTheSmsLeadThroughTheSplashScreenToTheMainScreen() throws Exception {
        RegistrationActivity pinScreen = enterNumber("612345678");
        // Robolectric only records started services, so the queued RegistrationIntentService
        // intent is built and its startCommand run by hand; without this gcm_token is never
        // written.
        Robolectric.buildService(RegistrationIntentService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        until(() -> !pref("gcm_token").isEmpty());
        assertEquals("already_have_pin", pref("reg_status"));
        assertEquals("4", pref("pincodeLenght"));
        assertFalse(pref("key_enc_dec").isEmpty());
        pinScreen.finish();

        // the app is left and opened again while the SMS is awaited: straight back to the PIN
        EnterNumberActivity numberAgain = Robolectric.buildActivity(EnterNumberActivity.class, launch()).setup().get();
        assertEquals(RegistrationActivity.class.getName(), next().getComponent().getClassName());
        numberAgain.finish();
        // getNextStartedActivity removes the intent that next() only peeked at, so later next()
        // calls see only activities started after this point.
        pinScreen = Robolectric.buildActivity(RegistrationActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();

        String pin = api.server.getPin("+33612345678");
        // The SMS is delivered as the system would, with a PDU array under "pdus"; the test then
        // only waits for the PIN field to hold exactly the server's PIN, proving the app pulled it
        // out of the message text.
        app.sendOrderedBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[]{smsPdu("3361000000", "Zorvex Chat PinCode: " + pin)}), null);
        final TextView pinField = pinScreen.findViewById(R.id.enternumber_phone_number);
        until(() -> pin.equals(pinField.getText().toString()));

        ChoosePackageActivity packages = verify(pinScreen);
        assertEquals("AWAITING_PAYMENT", pref("reg_status"));
        // Position 0 is a package that reaches PAYMENT_SUCCESSFULL without markPaid, unlike
        // position 1 in aPaidPackageStaysUnpaidUntilThePaymentIsMade.
        choose(packages, 0);
        packages.findViewById(R.id.subscribe).performClick();
        until(() -> next() != null);
        assertEquals("PAYMENT_SUCCESSFULL", pref("reg_status"));

        // READ_CONTACTS is granted before the splash screen is built, so it goes on to the profile
        // screen for a first-time user.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        Robolectric.buildActivity(SplashActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        until(() -> next() != null);
        assertEquals(EditProfileActivity.class.getName(), next().getComponent().getClassName());
        assertEquals("IS_FIRSTTIME", pref("PREF_KEY_IS_FIRSTTIME"));

        // a new user fills in the profile first; its save completes the registration
        EditProfileActivity profile = Robolectric.buildActivity(EditProfileActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        profile.getFirstNameField().setText("Ana");
        profile.getLastNameField().setText("Martin");
        shadowOf(profile).clickMenuItem(R.id.action_save);
        until(() -> next() != null);
        assertEquals(MainActivity.class.getName(), next().getComponent().getClassName());
        assertEquals("completed", pref("reg_status"));
    }

    @Test
    public void aWrongPinShowsTheInvalidPinMessageAndStays() throws Exception {
        RegistrationActivity pinScreen = enterNumber("612345678");
        String pin = api.server.getPin("+33612345678");
        ((TextView) pinScreen.findViewById(R.id.enternumber_phone_number)).setText(pin.equals("0000") ? "1111" : "0000");
        pinScreen.findViewById(R.id.enternumber_continue).performClick();

        // The invalid-PIN text is searched for in the window's view tree by shows(), not among
        // toasts, and the screen must stay open with nothing started.
        until(() -> shows(pinScreen.getWindow().getDecorView(), app.getString(R.string.invalid_pin)));
        assertFalse(pinScreen.isFinishing());
        assertNull(next());
        assertEquals("already_have_pin", pref("reg_status"));
    }

    @Test
    public void anEmptyNumberIsRefusedAndAPickedCountryGivesItsCallingCode() throws Exception {
        EnterNumberActivity number = numberScreen();
        // With no number typed, the refusal toast is checked without waiting, so it is shown
        // synchronously on click.
        number.findViewById(R.id.register_number).performClick();
        assertEquals(app.getString(R.string.no_number), ShadowToast.getTextOfLatestToast());
        assertNull(next());

        number.findViewById(R.id.country_layout).performClick();
        Intent pick = shadowOf(app).getNextStartedActivity();
        CountriesActivity countries = Robolectric.buildActivity(CountriesActivity.class, pick).setup().get();
        ((TextView) countries.findViewById(R.id.filter)).setText("germany");
        ListView list = countries.findViewById(R.id.countriesListView);
        // Both the adapter count and the laid-out child count must reach one before getChildAt(0)
        // can be read, which is why both are polled.
        until(() -> list.getCount() == 1 && list.getChildCount() == 1);
        assertEquals("+49", ((TextView) list.getChildAt(0).findViewById(R.id.countryISO)).getText().toString());
        list.performItemClick(list.getChildAt(0), 0, 0);

        assertEquals("DE", shadowOf(countries).getResultIntent().getStringExtra("country_iso"));
        // Robolectric does not deliver activity results on its own, so the picker's result intent
        // is handed back to the number screen against the original request intent.
        shadowOf(number).receiveResult(pick, Activity.RESULT_OK, shadowOf(countries).getResultIntent());
        assertEquals("+49", ((TextView) number.findViewById(R.id.country_code)).getText().toString());
        // The stored calling code has no plus sign ("49"), while the field shows "+49".
        assertEquals("49", pref("country_key_code"));
    }

    @Test
    public void aPaidPackageStaysUnpaidUntilThePaymentIsMade() throws Exception {
        RegistrationActivity pinScreen = enterNumber("612345678");
        ((TextView) pinScreen.findViewById(R.id.enternumber_phone_number)).setText(api.server.getPin("+33612345678"));
        ChoosePackageActivity packages = verify(pinScreen);
        choose(packages, 1);
        packages.findViewById(R.id.subscribe).performClick();

        // The toast is the only sign that the unpaid subscribe attempt finished, and the screen
        // must neither close nor start anything.
        until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertFalse(packages.isFinishing());
        assertNull(next());
        assertEquals("AWAITING_PAYMENT", pref("reg_status"));
        // a restart goes back to the package choice
        Robolectric.buildActivity(Launcher.class, new Intent(Intent.ACTION_MAIN)).setup();
        assertEquals(ChoosePackageActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // Once the server marks this user as paid, the same click now leads to the splash screen.
        api.server.markPaid(pref("user_id"));
        packages.findViewById(R.id.subscribe).performClick();
        until(() -> next() != null);
        assertEquals(SplashActivity.class.getName(), next().getComponent().getClassName());
        assertEquals("PAYMENT_SUCCESSFULL", pref("reg_status"));
    }

    @Test
    public void aPackageChangeFromTheSettingsKeepsTheCheckedPackage() throws Exception {
        // signIn writes user_id, key_enc_dec, reg_status and the Initialization data to
        // preferences directly, skipping the registration screens.
        api.signIn("33", "612345678", "Ana");
        ChoosePackageActivity packages = Robolectric.buildActivity(ChoosePackageActivity.class,
                new Intent(app, ChoosePackageActivity.class).putExtra("update", "true")).setup().get();
        RecyclerView list = packages.findViewById(R.id.packagesRV);
        until(() -> list.getChildCount() == 2);
        // With the "update" extra, the first row comes up checked; the toast text "Package: Free"
        // names that first package.
        assertTrue(((RadioButton) list.getChildAt(0)).isChecked());
        packages.findViewById(R.id.subscribe).performClick();
        until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Package: Free", ShadowToast.getTextOfLatestToast());
    }

    /** Launcher with no registration yet, the number screen it opens, the number registered: the PIN screen. */
    private RegistrationActivity enterNumber(String mobile) throws Exception {
        EnterNumberActivity number = numberScreen();
        ((TextView) number.findViewById(R.id.phone_number)).setText(mobile);
        number.findViewById(R.id.register_number).performClick();
        until(() -> next() != null);
        // user_id must already hold the id from the server's reply before the PIN screen is built.
        assertNotEquals("", pref("user_id"));
        return Robolectric.buildActivity(RegistrationActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    /**
     * Submits whatever the PIN field holds, so callers set or receive the PIN first; returns the
     * package screen started after verification.
     */
    private ChoosePackageActivity verify(RegistrationActivity pinScreen) throws Exception {
        pinScreen.findViewById(R.id.enternumber_continue).performClick();
        until(() -> next() != null);
        return Robolectric.buildActivity(ChoosePackageActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    /**
     * Waits for exactly two package rows, matching the two packages the server offers here; with
     * any other count until() times out after 15 s.
     */
    private static void choose(ChoosePackageActivity packages, int position) throws Exception {
        RecyclerView list = packages.findViewById(R.id.packagesRV);
        until(() -> list.getChildCount() == 2);
        list.getChildAt(position).performClick();
    }

    /** The number screen Launcher opens, once it shows the SIM's country. */
    private EnterNumberActivity numberScreen() throws Exception {
        EnterNumberActivity number = Robolectric.buildActivity(EnterNumberActivity.class, launch()).setup().get();
        final TextView code = number.findViewById(R.id.country_code);
        // The "+33" prefix appears only after the SIM country has been read, so returning earlier
        // would let a click run without a calling code.
        until(() -> "+33".equals(code.getText().toString()));
        return number;
    }

    /** Starts Launcher as the home screen does and returns the intent of the screen it opens. */
    private Intent launch() {
        // Only create() is run; the assertion below shows Launcher has already started its next
        // screen by then, so nothing further is needed.
        Robolectric.buildActivity(Launcher.class, new Intent(Intent.ACTION_MAIN).setClass(app, Launcher.class)).create();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(EnterNumberActivity.class.getName(), started.getComponent().getClassName());
        return started;
    }

    /**
     * Peeks without consuming, so tests can poll it in until() and then still take the same intent
     * with getNextStartedActivity.
     */
    private Intent next() {
        return shadowOf(app).peekNextStartedActivity();
    }

    /**
     * Reads the same preference store the app writes through AppUtils, so the assertions see the
     * app's own saved state.
     */
    private String pref(String key) {
        return AppUtils.getPrefString(app, key);
    }

    /**
     * Depth-first search for a TextView whose whole text equals text; partial matches do not
     * count.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /** A GSM SMS-DELIVER PDU (UCS-2 text) as the radio hands it to the system. */
    private static byte[] smsPdu(String sender, String text) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0x00);
        pdu.write(0x04);
        pdu.write(sender.length());
        pdu.write(0x91);
        for (int i = 0; i < sender.length(); i += 2) {
            int high = i + 1 < sender.length() ? sender.charAt(i + 1) - '0' : 0xF;
            pdu.write(high << 4 | (sender.charAt(i) - '0'));
        }
        pdu.write(0x00);
        pdu.write(0x08);
        pdu.write(new byte[]{0x52, 0x10, 0x11, 0x21, 0x43, 0x65, 0x00}, 0, 7);
        byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
        pdu.write(body.length);
        pdu.write(body, 0, body.length);
        return pdu.toByteArray();
    }
}
