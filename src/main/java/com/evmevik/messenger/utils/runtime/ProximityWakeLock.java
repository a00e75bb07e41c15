/*
 * Holds a proximity wake lock on devices that support one. On other devices no lock is made, and
 * enable and disable do nothing.
 */
package com.evmevik.messenger.utils.runtime;

import android.app.Activity;
import android.content.Context;
import android.os.PowerManager;

/**
 * Turns the screen off while the phone is held to the ear, on devices with a proximity sensor.
 */
public class ProximityWakeLock {

    private PowerManager.WakeLock lock;

    public ProximityWakeLock(Activity activity) {
        PowerManager powerManager = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
        if (powerManager != null
                && powerManager.isWakeLockLevelSupported(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK)) {
            lock = powerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "messenger:call");
            // Not reference counted, so one release undoes it however it was acquired; the isHeld
            // checks in enable and disable keep calls paired anyway.
            lock.setReferenceCounted(false);
        }
    }

    public void enable() {
        if (lock != null && !lock.isHeld()) {
            // Acquired without a timeout, so it stays held until disable() is called.
            lock.acquire();
        }
    }

    public void disable() {
        if (lock != null && lock.isHeld()) {
            lock.release();
        }
    }
}
