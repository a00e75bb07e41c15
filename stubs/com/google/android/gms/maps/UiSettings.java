// Stand-in for Google Play services' UiSettings: the host program is absent here.
package com.google.android.gms.maps;

public final class UiSettings {

    /**
     * Stored only: unlike Google Maps, neither flag shows or hides anything on a map.
     */
    private boolean myLocationButtonEnabled = true;
    private boolean compassEnabled = true;

    UiSettings() {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }

    public void setCompassEnabled(boolean enabled) {
        compassEnabled = enabled;
    }
}
