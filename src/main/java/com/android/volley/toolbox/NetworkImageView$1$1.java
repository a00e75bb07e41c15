/*
 * Runnable that NetworkImageView$1 posts to the view's queue; it replays a stored image response
 * by calling onResponse with isImmediate false.
 */
package com.android.volley.toolbox;

class NetworkImageView$1$1 implements Runnable {

    final NetworkImageView$1 listener;
    final ImageLoader.ImageContainer response;

    NetworkImageView$1$1(NetworkImageView$1 listener, ImageLoader.ImageContainer response) {
        this.listener = listener;
        this.response = response;
    }

    @Override
    public void run() {
        listener.onResponse(response, false);
    }
}
