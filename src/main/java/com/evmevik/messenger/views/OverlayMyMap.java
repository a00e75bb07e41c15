/*
 * Turns one finger gesture into a list of screen points and a red trace drawn while the finger
 * moves. A down event throws away the last trace, starts a new path and calls onResetDrawing. Each
 * move extends the path and records a point. Lifting the finger records the last point, erases the
 * trace and hands onStopDrawing a copy of the points. Every event ends in invalidate and returns
 * true, so this view receives the whole gesture and views beneath it receive none of it.
 */
package com.evmevik.messenger.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/** Transparent layer over the map on which a finger traces a shape; the points go to OnDrawActions. */
public class OverlayMyMap extends View {

    public interface OnDrawActions {
        void onResetDrawing();

        void onStopDrawing(List<Point> points);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final List<Point> points = new ArrayList<>();
    private OnDrawActions onDrawActions;

    public OverlayMyMap(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.RED);
        paint.setStyle(Paint.Style.STROKE);
        // The stroke is 3 density-independent pixels converted to pixels, so a density of 2 gives
        // a 6 px line.
        paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    public void setOnDrawActions(OnDrawActions onDrawActions) {
        this.onDrawActions = onDrawActions;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawPath(path, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Coordinates are truncated to ints because Point holds ints, so 10.7 becomes 10.
        int x = (int) event.getX(), y = (int) event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The list and path are cleared only on a new down, so the points of a finished
                // gesture stay in the list until the next touch.
                points.clear();
                path.reset();
                path.moveTo(x, y);
                points.add(new Point(x, y));
                if (onDrawActions != null) onDrawActions.onResetDrawing();
                break;
            case MotionEvent.ACTION_MOVE:
                path.lineTo(x, y);
                points.add(new Point(x, y));
                break;
            case MotionEvent.ACTION_UP:
                points.add(new Point(x, y));
                // The path is cleared so the trace disappears once the finger lifts; only the
                // points are kept.
                path.reset();
                // The listener gets a copy, so the clear on the next down leaves the list it was
                // handed unchanged.
                if (onDrawActions != null) onDrawActions.onStopDrawing(new ArrayList<>(points));
                break;
            default:
                break;
        }
        invalidate();
        return true;
    }
}
