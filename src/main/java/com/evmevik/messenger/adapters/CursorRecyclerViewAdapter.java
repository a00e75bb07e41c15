/*
 * Binds RecyclerView rows from a Cursor and keeps a data-set observer registered on whichever
 * cursor it holds. changeCursor swaps cursors: it moves the observer to the new cursor, redraws
 * the list and then closes the old cursor. Subclasses bind rows by overriding one of the two
 * cursor-taking bind methods.
 */
package com.evmevik.messenger.adapters;

import android.content.Context;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;

/**
 * RecyclerView adapter over a Cursor: each row is bound by moving the cursor to its position and
 * calling onBindViewHolder(VH, Cursor), which by default hands on to bindViewHolder(VH, Cursor).
 */
public abstract class CursorRecyclerViewAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    protected Context mContext;
    private Cursor mCursor;
    /**
     * Holds whether a non-null cursor is held. Binding checks it so that a null cursor leaves rows
     * unbound instead of throwing.
     */
    boolean mDataValid;
    private final AdapterDataObserver mDataSetObserver = new AdapterDataObserver(this);

    public CursorRecyclerViewAdapter(Context context, Cursor cursor) {
        mContext = context;
        mCursor = cursor;
        mDataValid = cursor != null;
        if (mDataValid) cursor.registerDataSetObserver(mDataSetObserver);
    }

    public Cursor getCursor() {
        return mCursor;
    }

    public void onBindViewHolder(VH viewHolder, Cursor cursor) {
        bindViewHolder(viewHolder, cursor);
    }

    /**
     * Does nothing by default. Override this or onBindViewHolder(VH, Cursor).
     */
    public void bindViewHolder(VH viewHolder, Cursor cursor) {
    }

    @Override
    public void onBindViewHolder(VH viewHolder, int position) {
        // The cursor is moved to the row before the subclass reads it. If the move fails (position
        // past the end), the row is left as it was.
        if (mDataValid && mCursor.moveToPosition(position)) onBindViewHolder(viewHolder, mCursor);
    }

    /** Replaces the cursor, closes the old one and redraws the list. */
    public void changeCursor(Cursor cursor) {
        // Returning early matters here: otherwise the cursor just installed would be closed at the
        // end.
        if (cursor == mCursor) return;
        Cursor old = mCursor;
        if (old != null) old.unregisterDataSetObserver(mDataSetObserver);
        mCursor = cursor;
        mDataValid = cursor != null;
        if (mDataValid) cursor.registerDataSetObserver(mDataSetObserver);
        notifyDataSetChanged();
        // The old cursor is closed only after the observer has moved and the list has been told to
        // redraw, so nothing bound afterwards reads from it.
        if (old != null) old.close();
    }
}
