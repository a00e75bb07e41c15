/*
 * Draws a ring whose radius is targetDistance, an answer target on its right, a decline target on
 * its left, and a handle that follows the finger from the centre. A gesture counts only if it
 * starts on the handle. Moves shift the handle by the finger's offset from the centre. On release,
 * the view picks a target from the direction and length of the drag, resets, and then calls the
 * listener in a fixed order: onReleased, onTrigger if a target was hit, onGrabbedStateChange with
 * NO_HANDLE, and onFinishFinalAnimation.
 */
package com.evmevik.messenger.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.Hala.Messenger.R;

/**
 * Incoming-call pad: the user drags the centre handle onto a target. Target 0 (right) answers, target 2 (left)
 * declines; a release anywhere else puts the handle back.
 */
public class GlowPadView extends View {

    public interface OnTriggerListener {
        /**
         * Handle ids passed to the listener: NO_HANDLE when the drag ends, CENTER_HANDLE when it
         * starts.
         */
        int NO_HANDLE = 0;
        int CENTER_HANDLE = 1;

        void onGrabbed(View v, int handle);

        void onReleased(View v, int handle);

        void onTrigger(View v, int target);

        void onGrabbedStateChange(View v, int handle);

        void onFinishFinalAnimation();
    }

    private static final int TARGET_ANSWER = 0;
    private static final int TARGET_DECLINE = 2;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private OnTriggerListener listener;
    /**
     * True from an accepted down until the following up or cancel; moves are ignored while it is
     * false.
     */
    private boolean grabbed;
    /**
     * Offset of the handle from the view's centre, not an absolute position, so zero means the
     * handle is centred.
     */
    private float handleX;
    private float handleY;

    public GlowPadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(14 * density);
    }

    public void setOnTriggerListener(OnTriggerListener listener) {
        this.listener = listener;
    }

    // Draws the user's eye with a short pulse.
    public void ping() {
        // Scales up to 110% over 150 ms, then back to normal size over another 150 ms.
        animate().scaleX(1.1f).scaleY(1.1f).setDuration(150).withEndAction(new Runnable() {
            @Override
            public void run() {
                animate().scaleX(1f).scaleY(1f).setDuration(150);
            }
        });
    }

    /**
     * Puts the handle back at the centre and ends any grab.
     */
    public void reset(boolean animate) {
        grabbed = false;
        handleX = 0;
        handleY = 0;
        invalidate();
    }

    private float targetDistance() {
        // Half the smaller side minus one target radius, so the target circles stay inside the
        // view. At density 2 on a 300×400 view: radius 56 and distance 150 − 56 = 94.
        return Math.min(getWidth(), getHeight()) / 2f - targetRadius();
    }

    private float targetRadius() {
        return 28 * density;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float dx = event.getX() - getWidth() / 2f;
        float dy = event.getY() - getHeight() / 2f;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A down farther than one target radius from the centre is refused, so the view
                // receives no further events of that gesture.
                if (Math.hypot(dx, dy) > targetRadius()) {
                    return false;
                }
                grabbed = true;
                if (listener != null) {
                    listener.onGrabbed(this, OnTriggerListener.CENTER_HANDLE);
                    listener.onGrabbedStateChange(this, OnTriggerListener.CENTER_HANDLE);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (grabbed) {
                    handleX = dx;
                    handleY = dy;
                    invalidate();
                }
                // Returning grabbed keeps the move stream only for a gesture that started on the
                // handle.
                return grabbed;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!grabbed) {
                    return false;
                }
                int target = -1;
                // Only an up can trigger; a cancel always just resets. With a distance of 94 the
                // threshold is 56.4: a drag of dx 60, dy 20 answers, dx −60 declines, and dx 60,
                // dy 70 triggers nothing because the drag is more vertical than horizontal.
                if (event.getActionMasked() == MotionEvent.ACTION_UP
                        && Math.abs(dx) > targetDistance() * 0.6f && Math.abs(dy) < Math.abs(dx)) {
                    target = dx > 0 ? TARGET_ANSWER : TARGET_DECLINE;
                }
                // The reset happens before the callbacks, so listeners already see the handle
                // centred and ungrabbed.
                reset(false);
                if (listener != null) {
                    listener.onReleased(this, OnTriggerListener.CENTER_HANDLE);
                    if (target >= 0) {
                        listener.onTrigger(this, target);
                    }
                    listener.onGrabbedStateChange(this, OnTriggerListener.NO_HANDLE);
                    listener.onFinishFinalAnimation();
                }
                return true;
            default:
                return false;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float distance = targetDistance();
        float radius = targetRadius();
        paint.setColor(getResources().getColor(R.color.call_ring));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2 * density);
        canvas.drawCircle(cx, cy, distance, paint);
        paint.setStyle(Paint.Style.FILL);
        drawTarget(canvas, cx + distance, cy, radius, R.color.call_answer, R.string.call_answer);
        drawTarget(canvas, cx - distance, cy, radius, R.color.call_decline, R.string.call_decline);
        paint.setColor(getResources().getColor(R.color.call_text));
        // While grabbed, the handle shrinks to 80% of the target size.
        canvas.drawCircle(cx + handleX, cy + handleY, grabbed ? radius * 0.8f : radius, paint);
    }

    private void drawTarget(Canvas canvas, float x, float y, float radius, int color, int label) {
        paint.setColor(getResources().getColor(color));
        canvas.drawCircle(x, y, radius, paint);
        paint.setColor(getResources().getColor(R.color.call_text));
        // Places the label under the target: ascent is negative, so subtracting it moves the
        // baseline one text height below the circle's bottom, plus a 4 dp gap.
        canvas.drawText(getResources().getString(label), x, y + radius - paint.ascent() + 4 * density, paint);
    }
}
