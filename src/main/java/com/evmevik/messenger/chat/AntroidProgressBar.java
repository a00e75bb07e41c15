/*
 * Draws a round progress ring: a faint full circle with a white arc over it whose length follows
 * progress. Once startAnimating is called, each frame turns the arc by animationSpeed degrees and
 * asks for another frame. The loop keeps going while the view is VISIBLE and stops on the first
 * frame drawn when it is not.
 */
package com.evmevik.messenger.chat;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/** Round transfer indicator: an arc for the progress (0..100) that turns while animating. */
public class AntroidProgressBar extends View {

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private int progress = 0;
    private int animationSpeed = 1;
    private float rotation = 0;
    private boolean animating = false;

    public AntroidProgressBar(Context context) {
        this(context, null);
    }

    public AntroidProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The stroke is 3dp turned into pixels, for example 6px at density 2.
        float stroke = 3 * getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(stroke);
        // A translucent white track under the full-white arc.
        trackPaint.setColor(0x66FFFFFF);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(stroke);
        arcPaint.setColor(Color.WHITE);
    }

    /** Degrees the arc turns each frame. */
    public void setAnimationSpeed(int speed) {
        animationSpeed = speed;
    }

    public void startAnimating() {
        animating = true;
        invalidate();
    }

    public void setProgress(int progress) {
        // Values are clamped to 0..100, so 150 becomes 100 and -5 becomes 0.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The bounds are inset by one stroke width so that the ring's stroke is not clipped at the
        // view's edges.
        float inset = trackPaint.getStrokeWidth();
        bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawOval(bounds, trackPaint);
        // An upload that has not reported yet still shows a short arc, so the turning is seen.
        canvas.drawArc(bounds, rotation - 90, Math.max(progress * 3.6f, 30), false, arcPaint);
        if (animating && getVisibility() == VISIBLE) {
            // Wraps within one turn: at speed 7, a rotation of 357 becomes 4.
            rotation = (rotation + animationSpeed) % 360;
            // Asks for the next frame, which calls onDraw again and keeps the loop going. Nothing
            // is posted once animating is false or the view is not VISIBLE.
            postInvalidateOnAnimation();
        }
    }
}
