// Stand-in for Volley's NetworkImageView, only so that the first commit's Volley pieces compile (no nested classes: they own the $1 names).
package com.android.volley.toolbox;

import android.content.Context;
import android.widget.ImageView;

/**
 * No setImageUrl here, unlike Volley's view.
 */
public class NetworkImageView extends ImageView {

    /** Default image resource. */
    int mDefaultImageId;
    /** Error image resource. */
    int mErrorImageId;

    public NetworkImageView(Context context) {
        super(context);
    }
}
