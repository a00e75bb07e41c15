/*
 * setAdapter rebuilds the content as one LinearLayout that holds every view the adapter makes,
 * with no recycling. setCenter then scrolls smoothly until the chosen child's midpoint sits at
 * this view's midpoint. setCenter does nothing until setAdapter has run.
 */
package com.evmevik.messenger.chat.gallery.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.evmevik.messenger.chat.gallery.GalleryImageAdapter;

/**
 * A horizontal strip holding one view for each item of its adapter, which can scroll any of them
 * to its middle.
 */
public class CenterLockHorizontalScrollview extends HorizontalScrollView {
    private LinearLayout strip;

    public CenterLockHorizontalScrollview(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
    }

    public void setAdapter(Context context, GalleryImageAdapter adapter) {
        // A HorizontalScrollView holds only one child, so the old strip goes before the new one is
        // added.
        removeAllViews();
        strip = new LinearLayout(context);
        addView(strip);
        // Every item is built up front, so a long adapter means that many live views.
        for (int i = 0; i < adapter.getCount(); i++) {
            strip.addView(adapter.getView(i, null, strip));
        }
    }

    /** Scrolls item index to the middle, once the strip has been laid out. */
    public void setCenter(final int index) {
        final View item = strip == null ? null : strip.getChildAt(index);
        if (item == null) {
            return;
        }
        // Posted so that the child's position and width are read after the pending layout. For
        // example, a child at left 300 and width 100 in a view 400 wide scrolls to 300 + 50 - 200
        // = 150.
        post(new Runnable() {
            @Override
            public void run() {
                smoothScrollTo(item.getLeft() + item.getWidth() / 2 - getWidth() / 2, 0);
            }
        });
    }
}
