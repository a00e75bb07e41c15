// Stand-in for Google Play services' GcmReceiver: the GCM host program is absent here; it passes the host's broadcast to the app's listener service.
package com.google.android.gms.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GcmReceiver extends BroadcastReceiver {

    /** Hands a RECEIVE broadcast's extras on to the app's service that filters the same action (no category). */
    @Override
    public void onReceive(Context context, Intent intent) {
        if (GcmListenerService.ACTION_RECEIVE.equals(intent.getAction())) {
            // No wake lock is held while the service starts, unlike the real receiver, which is a
            // wakeful one.
            Intent service = new Intent(intent.getAction()).putExtras(intent).setPackage(context.getPackageName());
            context.startService(service);
        }
    }
}
