package com.android.volley.toolbox;

/**
 * Delivers the response again with isImmediate false, so the listener applies it instead of
 * posting it again.
 */
class NetworkImageView$1$1 implements Runnable {

    final NetworkImageView$1 cX;
    final o cW;

    NetworkImageView$1$1(NetworkImageView$1 listener, o response) {
        cX = listener;
        cW = response;
    }

    @Override
    public void run() {
        cX.a(cW, false);
    }
}
