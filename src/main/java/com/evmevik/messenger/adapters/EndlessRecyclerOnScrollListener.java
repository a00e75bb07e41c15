/*
 * Drives page-by-page loading for a RecyclerView laid out by a LinearLayoutManager. On every
 * scroll it reads the visible child count, the total item count and the first visible position.
 * When the total has grown past the last recorded count, it unlocks and stores the new total.
 * While unlocked, if at most two items lie past the visible window, it raises the page number,
 * calls onLoadMore and locks again until more items arrive.
 */
package com.evmevik.messenger.adapters;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

public abstract class EndlessRecyclerOnScrollListener extends RecyclerView.OnScrollListener {
    public static String TAG = EndlessRecyclerOnScrollListener.class.getSimpleName();

    private int lastItemCount = 0;
    /**
     * Starts locked with lastItemCount 0, so the first scroll that sees any items unlocks, and the
     * first load requests page 2.
     */
    private boolean loading = true;
    private int visibleThreshold = 2;
    private int currentPage = 1;
    private LinearLayoutManager layoutManager;

    int visibleItemCount;
    int totalItemCount;
    int firstVisibleItem;

    public EndlessRecyclerOnScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        visibleItemCount = recyclerView.getChildCount();
        totalItemCount = layoutManager.getItemCount();
        firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

        if (loading && (totalItemCount > this.lastItemCount)) {
            loading = false;
            lastItemCount = totalItemCount;
        }

        // Example: total 20, visible 5, first 13 gives 15 <= 15, so page 2 is requested.
        if (!loading && (totalItemCount - visibleItemCount)
                <= (firstVisibleItem + visibleThreshold)) {
            currentPage++;
            onLoadMore(currentPage);
            loading = true;
        }
    }

    public abstract void onLoadMore(int currentPage);
}
