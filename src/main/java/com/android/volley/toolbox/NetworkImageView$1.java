package com.android.volley.toolbox;

import com.android.volley.VolleyError;

class NetworkImageView$1 implements p {

    final NetworkImageView cV;
    final boolean cU;

    NetworkImageView$1(NetworkImageView networkImageView, boolean animate) {
        cV = networkImageView;
        this.cU = animate;
    }

    @Override
    public void e(VolleyError error) {
        // Zero means no resource is set, and the current image is left unchanged.
        if (cV.cR != 0) {
            cV.setImageResource(cV.cR);
        }
    }

    @Override
    public void a(final o response, boolean isImmediate) {

        // Immediate responses are deferred to the view's queue when cU is set. The posted rerun
        // passes false, so it takes the branch below and cannot loop.
        if (isImmediate && cU) {
            cV.post(new NetworkImageView$1$1(this, response));
            return;
        }
        // A null bitmap falls back to resource cQ, but only when cQ is nonzero.
        if (response.getBitmap() != null)
            cV.setImageBitmap(response.getBitmap());
        else if (cV.cQ != 0)
            cV.setImageResource(cV.cQ);
    }

}
