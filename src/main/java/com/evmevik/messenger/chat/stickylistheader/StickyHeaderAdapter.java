/*
 * The adapter contract for StickyListHeadersListView: getHeaderId groups neighbouring positions,
 * and getHeaderView builds the header shown above each group's first item.
 */
package com.evmevik.messenger.chat.stickylistheader;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/** A list adapter whose items are grouped under headers; adjacent items with one header id share a header. */
public interface StickyHeaderAdapter extends ListAdapter {
    View getHeaderView(int position, View convertView, ViewGroup parent);

    long getHeaderId(int position);
}
