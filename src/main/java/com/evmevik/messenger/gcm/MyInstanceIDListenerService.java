package com.evmevik.messenger.gcm;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;

public class MyInstanceIDListenerService extends InstanceIDListenerService {

    /**
     * Called if the InstanceID token is updated; runs the registration again.
     */
    @Override
    public void onTokenRefresh() {
        // Registration runs again so that the saved token and the topic subscriptions follow the
        // new token.
        Intent intent = new Intent(this, RegistrationIntentService.class);
        startService(intent);
    }
}
