/*
 * Sends all app logging to android.util.Log under one tag; String.valueOf writes a null message as
 * the text "null" instead of failing.
 */
package com.evmevik.messenger.utils;

import android.util.Log;

/** Log wrapper with one tag; verbose switches on the extra detail some callers log. */
public class AppLog {

    private static final String TAG = "Messenger";
    /**
     * This flag is public and mutable; whatever value is set at run time decides whether
     * errorIfAllowed writes anything.
     */
    public static boolean verbose = false;

    public static void debug(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void info(String message) {
        Log.i(TAG, String.valueOf(message));
    }

    public static void error(String message) {
        Log.e(TAG, String.valueOf(message));
    }

    public static void errorIfAllowed(String message) {
        if (verbose) error(message);
    }
}
