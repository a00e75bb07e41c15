/*
 * Polling helpers that run Robolectric's main looper until a condition holds, failing with
 * AssertionError after 15 s of wall-clock time.
 */
package com.evmevik.messenger.testing;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.concurrent.Callable;

/** Runs the main looper (API replies are posted to it from OkHttp's thread) until the condition holds. */
public final class Waiting {

    private Waiting() {
    }

    /**
     * The condition is checked first, so one already true returns at once; each round moves the
     * looper clock 20 ms ahead, letting delayed posts come due, unlike waitFor.
     */
    public static void until(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("condition not met in time");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(5);
        }
    }

    /** Runs the main looper's due work, its clock left where it is, until the condition holds, 15 s at most. */
    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out waiting for " + what);
    }
}
