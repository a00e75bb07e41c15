/*
 * An ImageView driven by a PhotoViewAttacher: the attacher handles the transformation matrix,
 * panning, flinging and double-tap zoom, and the view reads scale values back from it. Every image
 * setter calls update so that the attacher resets its matrix for the new picture.
 */
package com.evmevik.messenger.chatGallery;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * An ImageView whose picture can be zoomed and panned, on PhotoView's attacher: it keeps the
 * picture inside the view, pans, flings and zooms on a double tap. Pinching is left to the
 * subclass, which zooms through zoomTo.
 */
public class ImageViewTouchBase extends ImageView {

    /** How the picture sits at the smallest zoom: at its own size, or fitted into the view (the default). */
    public enum DisplayType {
        NONE,
        FIT_TO_SCREEN
    }

    protected final PhotoViewAttacher attacher;

    public ImageViewTouchBase(Context context) {
        super(context);
        // The empty onScale drops the attacher's own pinch scaling, so scale changes come only
        // from zoomTo, from a double tap or from other calls to setScale.
        attacher = new PhotoViewAttacher(this) {
            @Override
            public void onScale(float scaleFactor, float focusX, float focusY) {
            }
        };
    }

    public void setDisplayType(DisplayType displayType) {
        // NONE shows the picture centred at its own size; any other value, null included, fits it
        // into the view.
        attacher.setScaleType(displayType == DisplayType.NONE ? ScaleType.CENTER : ScaleType.FIT_CENTER);
    }

    public float getScale() {
        return attacher.getScale();
    }

    public float getMinScale() {
        return attacher.getMinimumScale();
    }

    public float getMaxScale() {
        return attacher.getMaximumScale();
    }

    /** Zooms to scale (1 = the smallest zoom) around the point (centerX, centerY) of the view. */
    public void zoomTo(float scale, float centerX, float centerY) {
        // Clamped up to the minimum, so the picture can't shrink below its fitted size; animate
        // false makes the change immediate.
        attacher.setScale(Math.max(scale, getMinScale()), centerX, centerY, false);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // The ImageView constructor runs before attacher is assigned and can reach these setters,
        // so the field may still be null here.
        if (attacher != null) {
            attacher.update();
        }
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        if (attacher != null) {
            attacher.update();
        }
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        if (attacher != null) {
            attacher.update();
        }
    }
}
