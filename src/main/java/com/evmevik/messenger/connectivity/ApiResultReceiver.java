/*
 * Forwards every result delivered to this ResultReceiver to the ResultCallback set at that moment,
 * on the thread of the Handler given to the constructor.
 */
package com.evmevik.messenger.connectivity;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

/**
 * Hands a background task's results to the callback set, if any.
 */
public class ApiResultReceiver extends ResultReceiver {

    /**
     * Can be replaced at any time; while it is null, incoming results are dropped.
     */
    private ResultCallback callback;

    public ApiResultReceiver(Handler handler) {
        super(handler);
    }

    public void setCallback(ResultCallback callback) {
        this.callback = callback;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        if (callback != null) {
            callback.onReceiveResult(resultCode, resultData);
        }
    }
}
