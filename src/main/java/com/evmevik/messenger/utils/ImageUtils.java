/*
 * Runs the zoom-in and zoom-out animation between a thumbnail and a full-size image view.
 * animateThumbnailToFull measures both rectangles relative to the container. It then places the
 * expanded view shrunk over the thumbnail and grows it to fill the container while the background
 * fades in. The click listener it sets plays the reverse. Both directions go through animate,
 * which moves, scales and fades the views together for 300 ms.
 */
package com.evmevik.messenger.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.facebook.drawee.view.SimpleDraweeView;

public class ImageUtils {

    private static final int DURATION = 300;

    /**
     * Zooms from the thumbnail into the full-size image (a SimpleDraweeView with id expandedId)
     * over a background view, both inside the container; a tap on the image zooms back.
     */
    public static void animateThumbnailToFull(final SimpleDraweeView thumb, Uri uri, int expandedId,
                                              int backgroundId, int containerId, Activity activity) {
        final SimpleDraweeView expanded = (SimpleDraweeView) activity.findViewById(expandedId);
        final View background = activity.findViewById(backgroundId);
        expanded.setImageURI(uri);

        final Rect start = new Rect();
        Rect end = new Rect();
        Point offset = new Point();
        // Both rectangles start in screen coordinates. They are then shifted by the container's
        // offset, so each is measured from the container's top-left corner.
        thumb.getGlobalVisibleRect(start);
        activity.findViewById(containerId).getGlobalVisibleRect(end, offset);
        start.offset(-offset.x, -offset.y);
        end.offset(-offset.x, -offset.y);
        // The smaller ratio keeps the image's aspect. Example: a 100x50 thumbnail over a 1000x800
        // container gives min(0.1, 0.0625) = 0.0625. A zero-sized container falls back to 1
        // instead of dividing by zero.
        final float scale = end.width() == 0 || end.height() == 0 ? 1f
                : Math.min((float) start.width() / end.width(), (float) start.height() / end.height());

        // The thumbnail is only made transparent, not removed, so the zoom seems to lift it out;
        // the zoom-out sets its alpha back to 1.
        thumb.setAlpha(0f);
        background.setVisibility(View.VISIBLE);
        expanded.setVisibility(View.VISIBLE);
        // Scaling from the top-left corner, the same point X and Y set, keeps the shrunk image
        // lined up with the thumbnail's rectangle.
        expanded.setPivotX(0f);
        expanded.setPivotY(0f);
        // The image runs from the thumbnail's corner and scale to the container's corner at scale
        // 1, while the background alpha goes from 0 to 1.
        animate(expanded, background, start.left, start.top, scale, end.left, end.top, 1f, 0f, 1f, null);

        expanded.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the listener first stops further taps during the zoom-out from starting
                // another animation.
                expanded.setOnClickListener(null);
                // Starts from the view's current position and scale and returns to the thumbnail's
                // rectangle and scale, fading the background from 1 to 0.
                animate(expanded, background, expanded.getX(), expanded.getY(), expanded.getScaleX(),
                        start.left, start.top, scale, 1f, 0f, new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                // The thumbnail is shown again, and both overlay views leave the
                                // layout, only once the zoom-out has ended.
                                thumb.setAlpha(1f);
                                expanded.setVisibility(View.GONE);
                                background.setVisibility(View.GONE);
                            }
                        });
            }
        });
    }

    private static void animate(View image, View background, float fromX, float fromY, float fromScale,
                                float toX, float toY, float toScale, float fromAlpha, float toAlpha,
                                Animator.AnimatorListener listener) {
        AnimatorSet set = new AnimatorSet();
        // All five animations run together with one duration and interpolator. X and Y scale use
        // the same values, so the image is never stretched.
        set.play(ObjectAnimator.ofFloat(image, View.X, fromX, toX))
                .with(ObjectAnimator.ofFloat(image, View.Y, fromY, toY))
                .with(ObjectAnimator.ofFloat(image, View.SCALE_X, fromScale, toScale))
                .with(ObjectAnimator.ofFloat(image, View.SCALE_Y, fromScale, toScale))
                .with(ObjectAnimator.ofFloat(background, View.ALPHA, fromAlpha, toAlpha));
        set.setDuration(DURATION);
        set.setInterpolator(new DecelerateInterpolator());
        if (listener != null) set.addListener(listener);
        set.start();
    }
}
