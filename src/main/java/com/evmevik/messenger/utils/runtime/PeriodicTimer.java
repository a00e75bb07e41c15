/*
 * Drives an elapsed-time display from a main-thread Handler. start() records the start time and
 * schedules the first tick one second later. Each tick reports the elapsed time and schedules the
 * next one, until stop() removes the pending tick.
 */
package com.evmevik.messenger.utils.runtime;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * Tells its listener, once a second on the main thread, how long it has run since start().
 */
public class PeriodicTimer {

    private final TickListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private long startTime;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // The elapsed value is measured from the clock rather than counted, so late ticks do
            // not add up to an error. elapsedRealtime also ignores changes to the wall clock.
            listener.onTick(SystemClock.elapsedRealtime() - startTime);
            handler.postDelayed(this, 1000);
        }
    };

    public PeriodicTimer(TickListener listener) {
        this.listener = listener;
    }

    public void start() {
        startTime = SystemClock.elapsedRealtime();
        // Any pending tick is removed first, so calling start() twice restarts the count instead
        // of running two loops.
        handler.removeCallbacks(tick);
        handler.postDelayed(tick, 1000);
    }

    public void stop() {
        handler.removeCallbacks(tick);
    }
}
