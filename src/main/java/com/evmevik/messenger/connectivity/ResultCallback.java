/*
 * Receives what ApiResultReceiver forwards: a result code and its Bundle.
 */
package com.evmevik.messenger.connectivity;

import android.os.Bundle;

public interface ResultCallback {

    void onReceiveResult(int resultCode, Bundle resultData);
}
