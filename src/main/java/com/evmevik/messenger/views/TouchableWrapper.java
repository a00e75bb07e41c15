/*
 * Sees every touch headed for its children before they do. On each up event, if its Context
 * implements UpdateMapAfterUserInterection, it calls onUpdateMapAfterUserInterection and then
 * dispatches the event as usual.
 */
package com.evmevik.messenger.views;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/** Wraps the map view; when a touch on it ends, tells the host activity (if it listens). */
public class TouchableWrapper extends FrameLayout {

    public interface UpdateMapAfterUserInterection {
        void onUpdateMapAfterUserInterection();
    }

    public TouchableWrapper(Context context) {
        super(context);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && getContext() instanceof UpdateMapAfterUserInterection) {
            ((UpdateMapAfterUserInterection) getContext()).onUpdateMapAfterUserInterection();
        }
        // The callback runs before the children receive the up event, and dispatch is never
        // blocked or changed.
        return super.dispatchTouchEvent(event);
    }
}
