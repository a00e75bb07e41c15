/*
 * Shows text cut to four lines or in full, with a more or less label that switches between the
 * two. onFinishInflate looks up both children, so setText must only be called after inflation.
 * Because views are recycled across list positions, state is read from and written to the shared
 * array under the bound position, not kept in the view. apply sets the line limit and label, and
 * it hides the toggle when the text fits anyway.
 */
package com.evmevik.messenger.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Hala.Messenger.R;

/**
 * A caption (child expandable_text) cut to a few lines, with a more/less toggle (child
 * expand_collapse). Each list position keeps its state in the SparseBooleanArray it is given.
 */
public class ExpandableTextView extends LinearLayout implements View.OnClickListener {

    private static final int COLLAPSED_LINES = 4;

    private TextView textView;
    private TextView toggleView;
    private SparseBooleanArray collapsedStates;
    private int position;
    /**
     * A cache of the state for the current position, refreshed from the array on every setText.
     */
    private boolean collapsed = true;

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        textView = (TextView) findViewById(R.id.expandable_text);
        toggleView = (TextView) findViewById(R.id.expand_collapse);
        toggleView.setOnClickListener(this);
    }

    public void setText(String text, SparseBooleanArray collapsedStates, int position) {
        this.collapsedStates = collapsedStates;
        this.position = position;
        // Defaults to collapsed, so a position that was never toggled starts cut to four lines.
        collapsed = collapsedStates.get(position, true);
        textView.setText(text);
        apply();
    }

    @Override
    public void onClick(View v) {
        collapsed = !collapsed;
        // Writes the new state back, so it survives this view being rebound to another position
        // and back.
        collapsedStates.put(position, collapsed);
        apply();
    }

    private void apply() {
        textView.setMaxLines(collapsed ? COLLAPSED_LINES : Integer.MAX_VALUE);
        toggleView.setText(collapsed ? R.string.show_more : R.string.show_less);
        // Posted so it runs after the new text has been laid out; before layout, the line count is
        // not yet known.
        post(new Runnable() {
            @Override
            public void run() {
                // Text of four lines or fewer needs no toggle, so the toggle is removed from
                // layout.
                toggleView.setVisibility(textView.getLineCount() > COLLAPSED_LINES ? VISIBLE : GONE);
            }
        });
    }
}
