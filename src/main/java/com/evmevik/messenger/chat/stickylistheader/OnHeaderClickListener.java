/*
 * Receives a click on a group header, with the group's first position and header id.
 */
package com.evmevik.messenger.chat.stickylistheader;

import android.view.View;

public interface OnHeaderClickListener {
    void onHeaderClick(StickyListHeadersListView l, View header, int itemPosition, long headerId, boolean currentlySticky);
}
