/*
 * Gives its owner one background thread to start and stop; execute hands work to it, so tasks
 * never overlap. requestStart and requestStop are synchronized on the instance, and execute reads
 * the thread and handler under the same lock, so it always sees a matching pair.
 */
package com.evmevik.messenger.utils.runtime;

import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

/**
 * Runs tasks one at a time, in order, on its own Looper thread. A task given on that thread runs at once.
 */
public class TaskRunner {
    private static final String TAG = "TaskRunner";

    private HandlerThread thread;
    private Handler handler;

    public synchronized void requestStart() {
        // A second start while running is ignored, so there is only ever one thread.
        if (thread != null) {
            return;
        }
        thread = new HandlerThread(TAG);
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    // The tasks already queued still run; later ones are dropped.
    public synchronized void requestStop() {
        if (thread != null) {
            thread.quitSafely();
            // Clearing the fields at once makes execute drop new tasks while the old thread is
            // still finishing its queue.
            thread = null;
            handler = null;
        }
    }

    public void execute(Runnable task) {
        Thread current;
        Handler target;
        synchronized (this) {
            current = thread;
            target = handler;
        }
        if (target == null) {
            Log.w(TAG, "Not running: task dropped.");
        } else if (Thread.currentThread() == current) {
            // Runs inline when called from the worker thread itself, so a task given from inside
            // another task finishes before that task continues.
            task.run();
        } else {
            target.post(task);
        }
    }
}
