/*
 * Wraps a StickyHeaderAdapter in HeaderRowAdapter, which gives the ListView one HeaderRow for each
 * position. The row holds the inner adapter's item view, and above it a header view that is
 * visible only on a group's first item. Every data and view-type query is passed straight through
 * to the inner adapter, so counts, ids and data-change notifications are those of the caller's
 * adapter. Clicks on headers go to the listener set with setOnHeaderClickListener.
 */
package com.evmevik.messenger.chat.stickylistheader;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView that shows each group's header above the group's first item, inside that item's row
 * (positions stay those of the adapter). Headers scroll with the list: none stays pinned on top.
 */
public class StickyListHeadersListView extends ListView {

    private OnHeaderClickListener headerClickListener;

    public StickyListHeadersListView(Context context) {
        super(context);
    }

    public StickyListHeadersListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StickyListHeadersListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Only this overload wraps the adapter; a reference whose static type is plain ListAdapter
     * goes to ListView.setAdapter and is shown without headers. Passing null clears the list.
     */
    public void setAdapter(StickyHeaderAdapter adapter) {
        super.setAdapter(adapter == null ? null : new HeaderRowAdapter(adapter));
    }

    /**
     * Read at click time, so a listener set after the rows were bound still receives their clicks.
     */
    public void setOnHeaderClickListener(OnHeaderClickListener listener) {
        headerClickListener = listener;
    }

    /** No header is pinned, so its offset never changes. */
    public void setOnStickyHeaderOffsetChangedListener(OnStickyHeaderOffsetChangedListener listener) {
    }

    /**
     * Accepted and ignored: headers are never pinned, so there is nothing to draw under.
     */
    public void setDrawingListUnderStickyHeader(boolean drawingListUnderStickyHeader) {
    }

    /**
     * Accepted and ignored; headers always scroll with their rows.
     */
    public void setAreHeadersSticky(boolean areHeadersSticky) {
    }

    /**
     * Children are HeaderRow wrappers, so this counts rows on screen, each row holding its own
     * header if it has one.
     */
    public int getListChildCount() {
        return getChildCount();
    }

    public View getListChildAt(int index) {
        return getChildAt(index);
    }

    /** A row: the group's header (shown on a group's first item only) above the item's own view. */
    static class HeaderRow extends LinearLayout {
        /**
         * The last header view placed in this row; it is kept, hidden, on rows that are not a
         * group's first item, so it can be reused on a later bind.
         */
        View header;
        /**
         * The inner adapter's view for the row's position; it is passed back to the adapter as its
         * convertView.
         */
        View item;

        HeaderRow(Context context) {
            super(context);
            setOrientation(VERTICAL);
        }
    }

    /**
     * Passes every ListAdapter call through to the wrapped adapter, and only getView adds the
     * header wrapper.
     */
    private class HeaderRowAdapter implements ListAdapter {
        private final StickyHeaderAdapter adapter;

        HeaderRowAdapter(StickyHeaderAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // The ListView recycles views by the inner adapter's view type, so a recycled row's
            // item already has a type that the adapter can reuse.
            HeaderRow row = convertView instanceof HeaderRow ? (HeaderRow) convertView : new HeaderRow(getContext());
            // Passing row.item as convertView lets the inner adapter rebind its old view; if it
            // returns a different view, that view replaces the old one in the row.
            View item = adapter.getView(position, row.item, row);
            if (item != row.item) {
                if (row.item != null) {
                    row.removeView(row.item);
                }
                row.item = item;
                row.addView(item);
            }
            final long headerId = adapter.getHeaderId(position);
            // A header shows only where the id changes from the position before. For example, ids
            // 5, 5, 7 give headers at positions 0 and 2, and position 1 hides its header.
            if (position == 0 || adapter.getHeaderId(position - 1) != headerId) {
                View header = adapter.getHeaderView(position, row.header, row);
                if (header != row.header) {
                    if (row.header != null) {
                        row.removeView(row.header);
                    }
                    row.header = header;
                    // Index 0 keeps the header above the item view in the vertical layout.
                    row.addView(header, 0);
                }
                header.setVisibility(View.VISIBLE);
                // A fresh listener on each bind captures this bind's position and id; a listener
                // kept from earlier would report the position the row was recycled from.
                header.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (headerClickListener != null) {
                            // currentlySticky is always false because no header is ever pinned.
                            headerClickListener.onHeaderClick(StickyListHeadersListView.this, v, position, headerId, false);
                        }
                    }
                });
            } else if (row.header != null) {
                // GONE rather than INVISIBLE, so a hidden header takes no height in a recycled
                // row.
                row.header.setVisibility(View.GONE);
            }
            return row;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return adapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return adapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            // Observers register directly on the wrapped adapter, so its notifyDataSetChanged
            // reaches the ListView with no relay.
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            adapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return adapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return adapter.isEmpty();
        }
    }
}
