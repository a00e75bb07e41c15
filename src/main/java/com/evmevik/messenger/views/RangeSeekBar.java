/*
 * Maps the values 13 to 99 onto the horizontal span between one thumb radius from each edge, and
 * draws a grey track, a coloured selected segment and two thumbs. toX and toValue convert between
 * value and x in opposite directions, and both drawing and touch handling depend on them. On down,
 * the thumb nearer the touch is chosen and then follows the finger through move and up. Each step
 * is clamped so the minimum never passes the maximum. T is used only by the setters, which read
 * intValue.
 */
package com.evmevik.messenger.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bar with two thumbs that picks a whole-number range between 13 and 99; the listener hears each
 * change the user makes, with Integer values.
 */
public class RangeSeekBar<T extends Number> extends View {

    public interface OnRangeSeekBarChangeListener<T> {
        void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, T minValue, T maxValue);
    }

    static final int ABSOLUTE_MIN = 13, ABSOLUTE_MAX = 99;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Set from 10 dp. It insets the track at both ends and sets the preferred height to three
     * radii.
     */
    private final float thumbRadius;
    private int selectedMin = ABSOLUTE_MIN, selectedMax = ABSOLUTE_MAX;
    /**
     * Chosen on each down and kept for the rest of the gesture, so the two thumbs cannot swap
     * mid-drag.
     */
    private boolean draggingMin;
    private OnRangeSeekBarChangeListener listener;

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        thumbRadius = 10 * getResources().getDisplayMetrics().density;
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener listener) {
        this.listener = listener;
    }

    public void setSelectedMinValue(T value) {
        // Clamps into [13, selectedMax]: with max 60, a value of 70 gives 60 and a value of 5
        // gives 13. Because of this, when both ends move up, set the maximum first or the new
        // minimum is capped at the old maximum.
        selectedMin = Math.max(ABSOLUTE_MIN, Math.min(value.intValue(), selectedMax));
        invalidate();
    }

    public void setSelectedMaxValue(T value) {
        // Clamps into [selectedMin, 99], so when both ends move down, set the minimum first.
        selectedMax = Math.min(ABSOLUTE_MAX, Math.max(value.intValue(), selectedMin));
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width is taken from the spec as given, and the height resolves three thumb radii
        // against the parent's constraint.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
                resolveSize((int) (thumbRadius * 3), heightMeasureSpec));
    }

    private float toX(int value) {
        // Worked example with width 200 and radius 10: the span is 180, and value 56 gives 10 +
        // 180 × 43 / 86 = 100, the centre. The arithmetic is float because thumbRadius is a float.
        return thumbRadius + (getWidth() - 2 * thumbRadius) * (value - ABSOLUTE_MIN) / (ABSOLUTE_MAX - ABSOLUTE_MIN);
    }

    private int toValue(float x) {
        // The span is floored at 1 so there is no division by zero before layout, or when the view
        // is narrower than two radii.
        float span = Math.max(1, getWidth() - 2 * thumbRadius);
        // Inverts toX with rounding: with the same width, x = 100 gives 13 + round(90 / 180 × 86)
        // = 56. Positions outside the track are clamped on the next line.
        int value = ABSOLUTE_MIN + Math.round((x - thumbRadius) / span * (ABSOLUTE_MAX - ABSOLUTE_MIN));
        return Math.max(ABSOLUTE_MIN, Math.min(ABSOLUTE_MAX, value));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        paint.setStrokeWidth(thumbRadius / 3);
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(thumbRadius, y, getWidth() - thumbRadius, y, paint);
        paint.setColor(0xff1e88e5);
        canvas.drawLine(toX(selectedMin), y, toX(selectedMax), y, paint);
        canvas.drawCircle(toX(selectedMin), y, thumbRadius, paint);
        canvas.drawCircle(toX(selectedMax), y, thumbRadius, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) return false;
        int value = toValue(event.getX());
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Picks the nearer thumb, and a tie goes to the maximum. When both thumbs sit on
                // one value, a touch to their left picks the minimum, so the pair can still be
                // pulled apart either way: with both at 40, a touch at 30 moves the minimum.
                draggingMin = Math.abs(value - selectedMin) < Math.abs(value - selectedMax)
                        || (selectedMin == selectedMax && value < selectedMin);
                // Stops ancestors such as scrolling containers from taking the drag once it has
                // started on a thumb.
                getParent().requestDisallowInterceptTouchEvent(true);
                // fall through: the thumb follows the finger from the first touch
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // The dragged minimum stops at the maximum, and the maximum stops at the minimum.
                if (draggingMin) selectedMin = Math.min(value, selectedMax);
                else selectedMax = Math.max(value, selectedMin);
                invalidate();
                if (listener != null)
                    listener.onRangeSeekBarValuesChanged(this, Integer.valueOf(selectedMin), Integer.valueOf(selectedMax));
                return true;
            default:
                // Cancel and other actions are consumed without changing the values or notifying
                // the listener.
                return true;
        }
    }
}
