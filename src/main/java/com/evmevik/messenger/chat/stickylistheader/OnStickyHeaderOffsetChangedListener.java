/*
 * StickyListHeadersListView discards this listener, so it is never called from there.
 */
package com.evmevik.messenger.chat.stickylistheader;

import android.view.View;

public interface OnStickyHeaderOffsetChangedListener {
    void onStickyHeaderOffsetChanged(StickyListHeadersListView l, View header, int offset);
}
