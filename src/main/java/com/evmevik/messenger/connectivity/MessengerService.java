/*
 * Tracks the device location for bound clients. startLocationUpdates subscribes to every enabled
 * provider, seeds lastLocation with the newest cached fix and announces that a fix is known. Each
 * later fix replaces lastLocation and goes to the listener. Clients reach the service through
 * MessengerBinder and set the listener there; stopLocationUpdates ends the updates, and onDestroy
 * also calls it.
 */
package com.evmevik.messenger.connectivity;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;

/**
 * Location service bound by MapsActivity: keeps the newest fix, hands updates to its listener and
 * broadcasts "location_connected" once updates start with a fix known.
 */
public class MessengerService extends Service implements LocationListener {

    private final MessengerBinder binder = new MessengerBinder(this);
    private LocationCallback listener;
    private Location lastLocation;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        stopLocationUpdates();
        super.onDestroy();
    }

    public void setListener(LocationCallback listener) {
        this.listener = listener;
    }

    public void startLocationUpdates() {
        LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        for (String provider : manager.getProviders(true)) {
            try {
                // Asks each provider for a fix at most every 10 seconds, and only after 10 metres
                // of movement.
                manager.requestLocationUpdates(provider, 10000, 10, this);
                Location location = manager.getLastKnownLocation(provider);
                // Keeps whichever cached fix is newest across providers; for example, a network
                // fix taken after the GPS fix replaces it.
                if (location != null && (lastLocation == null || location.getTime() > lastLocation.getTime()))
                    lastLocation = location;
            } catch (SecurityException | IllegalArgumentException e) {
                // no permission for this provider, or it went away
            }
        }
        // With no cached fix, no broadcast goes out here, and callers must wait for
        // onLocationChanged.
        if (lastLocation != null) sendBroadcast(new Intent("location_connected"));
    }

    public void stopLocationUpdates() {
        ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
    }

    public Location getLastLocation() {
        return lastLocation;
    }

    public double getLatitude() {
        // Returns 0 while no fix has arrived yet.
        return lastLocation == null ? 0 : lastLocation.getLatitude();
    }

    public double getLongitude() {
        return lastLocation == null ? 0 : lastLocation.getLongitude();
    }

    @Override
    public void onLocationChanged(Location location) {
        // Every new fix replaces the stored one whatever its time, unlike the time comparison in
        // startLocationUpdates.
        lastLocation = location;
        if (listener != null) listener.onLocationReceived(location);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
