package com.android.volley.toolbox;

import com.android.volley.VolleyError;

class NetworkImageView$1 implements ImageLoader.ImageListener {

    final NetworkImageView networkImageView;
    final boolean isInLayoutPass;

    NetworkImageView$1(NetworkImageView networkImageView, boolean isInLayoutPass) {
        this.networkImageView = networkImageView;
        this.isInLayoutPass = isInLayoutPass;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Zero means no resource is set, and the current image is left unchanged.
        if (networkImageView.mErrorImageId != 0) {
            networkImageView.setImageResource(networkImageView.mErrorImageId);
        }
    }

    @Override
    public void onResponse(final ImageLoader.ImageContainer response, boolean isImmediate) {

        // Immediate responses are deferred to the view's queue when isInLayoutPass is set. The posted
        // rerun passes false, so it takes the branch below and cannot loop.
        if (isImmediate && isInLayoutPass) {
            networkImageView.post(new NetworkImageView$1$1(this, response));
            return;
        }
        // A null bitmap falls back to resource mDefaultImageId, but only when mDefaultImageId is
        // nonzero.
        if (response.getBitmap() != null)
            networkImageView.setImageBitmap(response.getBitmap());
        else if (networkImageView.mDefaultImageId != 0)
            networkImageView.setImageResource(networkImageView.mDefaultImageId);
    }

}
