/*
 * Entry activity that sends the user to a screen chosen by the stored reg_status preference. It
 * first creates the shortcut, constructs MessengerDatabase and starts RegistrationIntentService
 * when Play services are available. An EXIT extra makes it finish and end the process. After that,
 * completed users go to MainActivity, or to ChatActivity over MainActivity for a notification. The
 * other statuses lead to number entry, package choice or the splash screen. It finishes itself
 * after starting the next screen.
 */
package com.evmevik.messenger;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.evmevik.messenger.chat.ChatActivity;
import com.evmevik.messenger.gcm.RegistrationIntentService;
import com.evmevik.messenger.provider.MessengerDatabase;
import com.evmevik.messenger.registration.ChoosePackageActivity;
import com.evmevik.messenger.registration.EnterNumberActivity;
import com.evmevik.messenger.ui.SplashActivity;
import com.evmevik.messenger.utils.AppUtils;

public class Launcher extends AppCompatActivity {

    /**
     * Filled from the intent only in the completed branch, and used by the intents that Launcher
     * builds.
     */
    public String userIdFromPush = "";
    public int matchLike;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppUtils.createShortcut(Launcher.this);
        new MessengerDatabase();

        // Any non-success result returns false, so the registration service starts only when Play
        // services report success.
        if (checkPlayServices()) {
            Intent intent = new Intent(this, RegistrationIntentService.class);
            startService(intent);
        }

        boolean exit = getIntent().getBooleanExtra("EXIT", false);
        // This check runs after the shortcut, database and registration steps, so those still
        // happen before the process exits with status 0.
        if (exit) {
            finish();
            System.exit(0);
        }

        String reg_status = AppUtils.getPrefString(Launcher.this, "reg_status");
        switch (reg_status) {
            case "completed":
                Bundle extras = getIntent().getExtras();
                Intent i;
                Intent extraIntent = getIntent();

                try {
                    matchLike = extraIntent.getIntExtra("is_match_like", 0);
                    userIdFromPush = extraIntent.getStringExtra("user_id_from_push");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (extras != null) {
                    // A conversation contact in the extras sends the user straight into a chat.
                    // The bundle fixes the thumbnail URL to an empty string and marks the source
                    // as a notification with "1".
                    if (extras.getString("BUNDLE_DIRECT_TO_CONVERSATION") != null) {
                        Bundle b = new Bundle();
                        b.putString("BUNDLE_DIRECT_TO_CONVERSATION", "direct_to_convo");
                        b.putString("BUNDLE_CONTACT_ID", extras.getString("BUNDLE_CONTACT_ID"));
                        b.putString("BUNDLE_CONTACT_NAME", extras.getString("BUNDLE_CONTACT_NAME"));
                        b.putString("BUNDLE_CONTACT_THUMB_URL", "");
                        b.putString("xmpp-server", extras.getString("xmpp-server"));
                        b.putString("BUNDLE_FROM_NOTIFICATION", "1");
                        b.putString("contact-mo", extras.getString("contact-mo"));
                        // MainActivity is started first and ChatActivity second, so the chat opens
                        // on top and going back leads to MainActivity.
                        startActivity(new Intent(this, MainActivity.class));
                        Intent chatActivityIntent = new Intent(this, ChatActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        chatActivityIntent.putExtras(b);
                        startActivity(chatActivityIntent);
                        finish();
                        return;
                    }
                    i = new Intent(Launcher.this, MainActivity.class);
                    i.putExtra("is_match_like", matchLike).putExtra("user_id_from_push", userIdFromPush);
                    // The channel extras are copied only when all three are set, in the same way
                    // ChannelsRedirect requires them.
                    if (getIntent().getStringExtra("channel-name") != null && getIntent().getStringExtra("channel-tag") != null && getIntent().getStringExtra("channel-id") != null) {
                        i.putExtra("channel-name", getIntent().getStringExtra("channel-name"));
                        i.putExtra("channel-tag", getIntent().getStringExtra("channel-tag"));
                        i.putExtra("channel-id", getIntent().getStringExtra("channel-id"));
                    }
                    startActivity(i);
                    finish();
                } else {
                    // Without extras the intent is built the same way as above, minus the
                    // conversation shortcut.
                    i = new Intent(Launcher.this, MainActivity.class);
                    i.putExtra("is_match_like", matchLike).putExtra("user_id_from_push", userIdFromPush);
                    if (getIntent().getStringExtra("channel-name") != null && getIntent().getStringExtra("channel-tag") != null && getIntent().getStringExtra("channel-id") != null) {
                        i.putExtra("channel-name", getIntent().getStringExtra("channel-name"));
                        i.putExtra("channel-tag", getIntent().getStringExtra("channel-tag"));
                        i.putExtra("channel-id", getIntent().getStringExtra("channel-id"));
                    }
                    startActivity(i);

                    finish();
                }

                break;
            case "already_have_pin":
                Intent pin_intent = new Intent(Launcher.this, EnterNumberActivity.class);
                pin_intent.putExtra("reg_status", "already_have_pin");
                startActivity(pin_intent);
                finish();
                break;
            // An empty status and the default case both open EnterNumberActivity. already_have_pin
            // differs only by passing the status as an extra.
            case "":
                startActivity(new Intent(this, EnterNumberActivity.class));
                finish();
                break;
            case "AWAITING_PAYMENT":
                startActivity(new Intent(this, ChoosePackageActivity.class));
                finish();
                break;
            case "PAYMENT_SUCCESSFULL":
                Intent intentSplash = new Intent(Launcher.this, SplashActivity.class);
                // matchLike and userIdFromPush are read from the intent only in the completed
                // branch, so here they carry their initial values.
                intentSplash.putExtra("is_match_like", matchLike).putExtra("user_id_from_push", userIdFromPush);
                startActivity(intentSplash);
                finish();
                break;
            default:
                startActivity(new Intent(this, EnterNumberActivity.class));
                finish();
                break;
        }
    }

    private boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                // The error dialog uses request code 9000 for the result that comes back to this
                // activity.
                GooglePlayServicesUtil.getErrorDialog(resultCode, this, 9000).show();
            } else {
                Log.i("global-messenger", "This device is not supported.");
            }
            return false;
        } else if (resultCode == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED){
            Toast.makeText(this, "kindly consider updating your google play services", Toast.LENGTH_LONG).show();
        }
        return true;
    }

}
