/*
 * Callback for delivering a received Location to a listener.
 */
package com.evmevik.messenger.connectivity;

import android.location.Location;

public interface LocationCallback {

    void onLocationReceived(Location location);
}
