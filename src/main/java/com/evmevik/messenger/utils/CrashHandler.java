/*
 * Reads the current default uncaught-exception handler when it is built, so a crash can close the
 * call screen before that earlier handler runs. If the current handler is itself a CrashHandler,
 * the new one chains to the handler that one had replaced, so handlers never stack up.
 */
package com.evmevik.messenger.utils;

import android.app.Activity;
import android.util.Log;

/**
 * Uncaught-exception handler of the call screen: logs the trace, closes the screen and passes
 * the crash on to the handler it replaced (the process ends there, as ApplicationContext's does).
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private final Activity activity;
    private final Thread.UncaughtExceptionHandler previous;

    public CrashHandler(Activity activity) {
        this.activity = activity;
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // Without this unwrapping, each new instance would chain to the previous one and finish
        // old activities in turn before reaching the real handler.
        previous = current instanceof CrashHandler ? ((CrashHandler) current).previous : current;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        AppLog.error("Crash in " + thread.getName() + ": " + Log.getStackTraceString(throwable));
        activity.finish();
        if (previous != null) {
            previous.uncaughtException(thread, throwable);
        } else {
            System.exit(2);
        }
    }
}
