package com.android.volley;

import android.util.Log;

import java.util.Locale;

/**
 * Logging helper class.
 * <p>
 * to see Volley logs, call:
 * <pre>
 * $ adb shell setprop log.tag.Volley VERBOSE
 * </pre>
 */
public class VolleyLog {

    public static String TAG = "Volley";

    /**
     * Read once when the class is initialised, so changing the log.tag property later has no
     * effect until this is reassigned or the process restarts.
     */
    public static boolean DEBUG = Log.isLoggable(TAG, Log.VERBOSE);

    /**
     * Only this method is gated on DEBUG; d, both e overloads and wtf always log.
     */
    public static void v(String format, Object... args) {
        if (DEBUG) {
            Log.v(TAG, buildMessage(format, args));
        }
    }

    public static void d(String format, Object... args) {
        Log.d(TAG, buildMessage(format, args));
    }

    public static void e(String format, Object... args) {
        Log.e(TAG, buildMessage(format, args));
    }

    /**
     * Logs ERROR messages with an exception.
     */
    public static void e(Throwable tr, String format, Object... args) {
        Log.e(TAG, buildMessage(format, args), tr);
    }

    public static void wtf(String format, Object... args) {
        Log.wtf(TAG, buildMessage(format, args));
    }

    /**
     * Formats the caller's provided message and prepends useful info like
     * calling thread ID and method name.
     */
    private static String buildMessage(String msg, Object... args) {
        // A call with no extra arguments passes an empty array, not null, so the message still
        // goes through String.format.
        if (args != null) {
            msg = String.format(Locale.US, msg, args);
        }

        StackTraceElement[] trace = new Throwable().fillInStackTrace().getStackTrace();
        String caller = "<unknown>";
        // Walk up the stack looking for the first caller outside of VolleyLog.
        // It will be at least two frames up, so start there.
        for (int i = 2; i < trace.length; i++) {
            if (trace[i].getClass().equals(VolleyLog.class)) {
                continue;
            }
            String clazz = trace[i].getClassName();
            // Keeps only the simple name, e.g. "com.x.Outer$Inner" becomes "Inner".
            clazz = clazz.substring(clazz.lastIndexOf('.') + 1);
            clazz = clazz.substring(clazz.lastIndexOf('$') + 1);

            caller = clazz + "." + trace[i].getMethodName();
            break;
        }
        // For example: "[12] Inner.run: message".
        return String.format(Locale.US, "[%d] %s: %s", Thread.currentThread().getId(), caller, msg);
    }

}
