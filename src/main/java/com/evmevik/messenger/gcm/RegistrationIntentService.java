/*
 * Fetches a GCM token for the configured sender id, saves it in preferences under "gcm_token" and
 * subscribes it to the "global" topic. "sentTokenToServer" is set to true only when all of this
 * succeeds, and to false on any exception. IntentService runs it on a worker thread, so the
 * blocking network calls are allowed.
 */
package com.evmevik.messenger.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.Hala.Messenger.R;
import com.google.android.gms.gcm.GcmPubSub;
import com.google.android.gms.iid.InstanceID;
import com.evmevik.messenger.utils.AppUtils;

import java.io.IOException;

public class RegistrationIntentService extends IntentService {

    private static final String TAG = "RegIntentService";

    private static final String[] subscribedTopics = new String[]{"global"};

    public RegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        String token;
        try {
            // Locking on the static string constant means only one registration runs at a time in
            // this process.
            synchronized (TAG) {
                InstanceID instanceID = InstanceID.getInstance(this);
                // A blocking network call; a failure is thrown here and caught below.
                token = instanceID.getToken(getString(R.string.gcm_defaultSenderId),
                        "GCM", null);

                Log.i(TAG, "GCM Registration Token received");

                // save token

                saveToken(token);

                // subscribe to topics
                subscribeTopics(token);

                // Reached only after saveToken and every topic subscription have succeeded.
                sharedPreferences.edit().putBoolean("sentTokenToServer", true).apply();

            }
        } catch (Exception e) {
            Log.d(TAG, "Failed to complete token refresh", e);
            sharedPreferences.edit().putBoolean("sentTokenToServer", false).apply();

        }
    }

    private void saveToken(String token) {
        String gcmToken = token;
        AppUtils.putPrefString(getApplicationContext(), gcmToken, "gcm_token");
    }

    /**
     * Subscribe to the GCM topics listed in subscribedTopics.
     *
     * @param token GCM token
     * @throws IOException if a subscription fails
     */
    private void subscribeTopics(String token) throws IOException {
        for (String topic : subscribedTopics) {
            GcmPubSub pubSub = GcmPubSub.getInstance(this);
            // GCM topic names must carry the "/topics/" prefix.
            pubSub.subscribe(token, "/topics/" + topic, null);
        }
    }
}
