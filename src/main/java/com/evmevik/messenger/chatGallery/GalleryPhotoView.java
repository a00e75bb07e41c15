/*
 * Pinches are first handled by a ScaleGestureDetector and then by the attacher from the base
 * class. dispatchTouchEvent feeds every event to the detector, sets pagerLocked once a scale is in
 * progress, and clears it again (with userScaled) at a touch down or up when the zoom is back at
 * its minimum. Taps go to the attacher: a single tap goes to the listener, and a double tap zooms
 * only while both flags allow it.
 */
package com.evmevik.messenger.chatGallery;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import uk.co.senab.photoview.DefaultOnDoubleTapListener;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * One page of the media pager. A pinch zooms it through ZoomScaleListener, which also locks the
 * pager so that the zoomed picture can be panned; a touch that starts or ends with the picture
 * back at its smallest zoom unlocks the pager (broadcast ACTION_ENABLE_VIEW_PAGER). A single tap
 * goes to the SingleTapListener.
 */
public class GalleryPhotoView extends ImageViewTouchBase {

    boolean scaleEnabled = true;
    boolean doubleTapEnabled = true;
    boolean userScaled;
    int scaleDirection;
    final JazzyViewPager pager;
    private final Activity activity;
    private final ScaleGestureDetector scaleDetector;
    private SingleTapListener singleTapListener;
    /** Set once a pinch has locked the pager (ZoomScaleListener does that). */
    private boolean pagerLocked;

    public GalleryPhotoView(Activity activity, JazzyViewPager pager) {
        super(activity);
        this.activity = activity;
        this.pager = pager;
        // The detector's listener gets this view, through which it zooms and locks the pager.
        scaleDetector = new ScaleGestureDetector(activity, new ZoomScaleListener(this));
        attacher.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
                if (singleTapListener != null) {
                    singleTapListener.onSingleTap();
                }
            }
        });
        attacher.setOnDoubleTapListener(new DefaultOnDoubleTapListener(attacher) {
            @Override
            public boolean onDoubleTap(MotionEvent event) {
                // Short-circuits: when zoom or double tap is off, the attacher's zoom is never
                // called and the tap is reported as not handled.
                return doubleTapEnabled && scaleEnabled && super.onDoubleTap(event);
            }
        });
    }

    public void setScaleEnabled(boolean enabled) {
        scaleEnabled = enabled;
    }

    public void setDoubleTapEnabled(boolean enabled) {
        doubleTapEnabled = enabled;
    }

    public void setSingleTapListener(SingleTapListener listener) {
        singleTapListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The detector sees every event before the attacher, so a pinch is noticed even when the
        // attacher also handles the event.
        scaleDetector.onTouchEvent(event);
        // Latches: once a scale has been in progress, the flag stays set until the unlock below
        // clears it.
        pagerLocked |= scaleEnabled && scaleDetector.isInProgress();
        int action = event.getActionMasked();
        // Unlocks only on a touch down or up, so the zoom level is checked when a touch starts or
        // ends and not during the moves in between.
        if (pagerLocked && (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP)
                && getScale() <= getMinScale()) {
            pagerLocked = false;
            userScaled = false;
            // Limited to this app's package, so only its own receivers can turn paging back on.
            activity.sendBroadcast(new Intent("ACTION_ENABLE_VIEW_PAGER")
                    .putExtra("ENABLED", true).setPackage(activity.getPackageName()));
        }
        return super.dispatchTouchEvent(event);
    }
}
