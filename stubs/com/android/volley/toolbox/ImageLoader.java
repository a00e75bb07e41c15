// Stand-in for Volley's ImageLoader, only for the image container and listener that the first commit's Volley pieces use.
package com.android.volley.toolbox;

import android.graphics.Bitmap;

import com.android.volley.VolleyError;

public class ImageLoader {

    /**
     * An interface here; Volley's ImageContainer is a class.
     */
    public interface ImageContainer {
        Bitmap getBitmap();
    }

    public interface ImageListener {
        void onErrorResponse(VolleyError error);

        void onResponse(ImageContainer response, boolean isImmediate);
    }
}
