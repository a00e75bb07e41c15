/*
 * Routes download events to overridable callbacks, either at once or through a Handler bound to
 * the creating thread's Looper. Each sendX method packs its arguments into an Object array under
 * an event code. send then either dispatches directly or posts a message, which comes back through
 * handleMessage. dispatch unpacks the array by position into the matching callback, so the two
 * sides must agree on each event's argument order.
 */
package com.evmevik.messenger.http;

import android.os.Looper;
import android.os.Message;

import org.apache.http.Header;

/**
 * Told about a download (DownloadTask.get). Made on a thread with a Looper (the UI thread), its
 * callbacks run on that thread; otherwise on the download's thread.
 */
public abstract class ResponseHandler implements HandlerCallback {

    private static final int START = 0, SUCCESS = 1, FAILURE = 2, PROGRESS = 3, FINISH = 4, CANCEL = 5;

    /**
     * Decided once, during construction: Looper.myLooper() belongs to the constructing thread, so
     * the thread that creates the object fixes where its callbacks run.
     */
    private final MessageForwardHandler handler = Looper.myLooper() != null ? new MessageForwardHandler(this) : null;

    public abstract void onSuccess(int statusCode, Header[] headers, byte[] responseBody);

    public abstract void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error);

    public void onStart() {
    }

    public void onFinish() {
    }

    public void onCancel() {
    }

    public void onProgress(int bytesWritten, int totalSize) {
    }

    void sendStart() {
        send(START);
    }

    void sendSuccess(int statusCode, Header[] headers, byte[] body) {
        send(SUCCESS, statusCode, headers, body);
    }

    void sendFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
        send(FAILURE, statusCode, headers, body, error);
    }

    void sendProgress(int current, int total) {
        send(PROGRESS, current, total);
    }

    void sendFinish() {
        send(FINISH);
    }

    void sendCancel() {
        send(CANCEL);
    }

    /**
     * The varargs array becomes the message's obj unchanged; its element order is exactly what
     * dispatch casts by index, e.g. FAILURE expects status, headers, body, error.
     */
    private void send(int what, Object... args) {
        if (handler == null) {
            dispatch(what, args);
        } else {
            handler.sendMessage(handler.obtainMessage(what, args));
        }
    }

    @Override
    public void handleMessage(Message msg) {
        // Only messages built by send arrive here, so obj is always the Object array that send
        // packed.
        dispatch(msg.what, (Object[]) msg.obj);
    }

    private void dispatch(int what, Object[] a) {
        // An unknown event code matches no case and is silently ignored.
        switch (what) {
            case START:
                onStart();
                break;
            case SUCCESS:
                onSuccess((Integer) a[0], (Header[]) a[1], (byte[]) a[2]);
                break;
            case FAILURE:
                onFailure((Integer) a[0], (Header[]) a[1], (byte[]) a[2], (Throwable) a[3]);
                break;
            case PROGRESS:
                onProgress((Integer) a[0], (Integer) a[1]);
                break;
            case FINISH:
                onFinish();
                break;
            case CANCEL:
                onCancel();
                break;
        }
    }
}
