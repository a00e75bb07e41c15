/*
 * Maps the grid's scroll state onto the activity's thumbnailLoader. A fling pauses loading, and
 * idle or touch scrolling resumes it.
 */
package com.evmevik.messenger.chat.gallery;

import android.widget.AbsListView;

import com.evmevik.messenger.chat.gallery.utils.MediaItem;

import java.util.List;

/**
 * Scroll listener of the picker's grid, installed by ImageResizer.setScrollListener: thumbnail
 * work pauses while the grid flings and goes on once it slows down.
 */
public class SelectedImageAdapter implements AbsListView.OnScrollListener {
    public final ImagePickerActivity activity;

    public SelectedImageAdapter(ImagePickerActivity activity, List<MediaItem> mediaItems) {
        this.activity = activity;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Idle and touch-scroll both pass false, which wakes any LoadTask waiting on
        // ImageResizer's pause lock.
        activity.thumbnailLoader.setPauseWork(scrollState == SCROLL_STATE_FLING);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
