/*
 * Two location helpers. One reads the newest cached fix without asking for a new one. The other,
 * when GPS is off, offers a dialog that opens the system location settings.
 */
package com.evmevik.messenger.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;

import com.Hala.Messenger.R;

public class LocationUtils {

    /** {latitude, longitude} of the newest fix any provider kept; {0, 0} when there is none. */
    public static double[] getLastKnownLatLng(Context context) {
        Location best = null;
        try {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            // getProviders(true) lists only enabled providers. Their last fixes are compared by
            // timestamp, so an older GPS fix loses to a newer network one.
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) best = location;
            }
        } catch (SecurityException e) {
            AppLog.debug("no location permission");
        }
        // {0, 0} is also a real point on the map, so callers must treat it as no fix.
        return best == null ? new double[]{0, 0} : new double[]{best.getLatitude(), best.getLongitude()};
    }

    /** Offers the location settings when GPS is off. */
    public static void showGpsSettingsDialog(final Activity activity) {
        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // Returns without any dialog when GPS is already on, so it can be called on every screen
        // start.
        if (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) return;
        new AlertDialog.Builder(activity)
                .setMessage(R.string.gps_disabled)
                .setPositiveButton(R.string.gps_settings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The settings open as a separate screen; nothing here waits for or checks
                        // whether GPS was turned on.
                        activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
