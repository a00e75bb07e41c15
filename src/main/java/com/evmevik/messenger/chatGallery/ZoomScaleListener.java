package com.evmevik.messenger.chatGallery;

import android.view.ScaleGestureDetector;

/**
 * Pinch-zoom handler for GalleryPhotoView. Paging is turned off while scaling so a pinch does not
 * swipe pages.
 */
public class ZoomScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

    final GalleryPhotoView photoView;

    protected boolean scaling = false;

    public ZoomScaleListener(GalleryPhotoView photoView){
        this.photoView = photoView;
    }







    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        float dSpan = detector.getCurrentSpan() - detector.getPreviousSpan();
        float tScale = photoView.getScale() * detector.getScaleFactor();

        if (photoView.scaleEnabled) {
            //disable control of viewPager.
            photoView.pager.setPagingEnabled(false);
            // The first event only sets scaling; zoom applies from the next event on, and only
            // when the span changed.
            if(scaling && dSpan != 0) {
                photoView.userScaled = true;

                float tMaxScale = photoView.getMaxScale();  // get max scale allowed
                float tMinScale = photoView.getMinScale();

                // bound scale so that we are not unable scale down
                tScale = Math.max(tMinScale - 0.1f, tScale);

                // bind scale to the max so we cannot exceed
                tScale = Math.min(tMaxScale, tScale);

                // call zoom to based on ScaleFactor of detector and not value returned from method
                photoView.zoomTo(tScale, detector.getFocusX(), detector.getFocusY());
                photoView.scaleDirection = 1;
                // Must call invalidate here
                photoView.invalidate();
            } else if(!scaling) scaling = true;
        }
        // Returning true marks the event handled, so each scale factor is relative to the previous
        // event.
        return true;
    }

}
