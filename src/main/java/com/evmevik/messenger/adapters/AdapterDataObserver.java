/*
 * Forwards a data source's change and invalidation callbacks to a CursorRecyclerViewAdapter,
 * setting its mDataValid flag to true or false and then asking it to redraw every row.
 */
package com.evmevik.messenger.adapters;

import android.database.DataSetObserver;

class AdapterDataObserver extends DataSetObserver {
    final CursorRecyclerViewAdapter adapter;


    AdapterDataObserver(CursorRecyclerViewAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onChanged() {
        super.onChanged();
        adapter.mDataValid = true;
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onInvalidated() {
        super.onInvalidated();
        adapter.mDataValid = false;
        adapter.notifyDataSetChanged();
    }
}
