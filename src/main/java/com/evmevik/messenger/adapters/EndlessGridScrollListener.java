package com.evmevik.messenger.adapters;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Calls onLoadMore with the next page number when the last visible row comes within
 * visibleThreshold items of the end. After a call, loading stays true until the item count grows
 * past previousTotal, so each growth allows one request. With 40 items, 10 visible and a threshold
 * of 6, a load starts once the first visible position reaches 24.
 */
public abstract class EndlessGridScrollListener extends RecyclerView.OnScrollListener {

    public static String TAG = EndlessRecyclerOnScrollListener.class.getSimpleName();

    private int previousTotal = 0; // The total number of items in the dataset after the last load
    private boolean loading = true; // True if we are still waiting for the last set of data to load.
    private int visibleThreshold = 6; // The minimum amount of items to have below your current scroll position before loading more.

    /**
     * Starts at 1 because the first page is assumed loaded, so the first onLoadMore gets 2.
     */
    private int currentPage = 1;
    private GridLayoutManager layoutManager;

    public EndlessGridScrollListener(GridLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }
    int visibleCount;
    int totalItemCount;
    int firstVisiblePosition;

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        visibleCount = recyclerView.getChildCount();
        totalItemCount = layoutManager.getItemCount();
        firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
        if (loading) {
            if (totalItemCount > previousTotal) {
                loading = false;
                previousTotal = totalItemCount;
            }
        }
        if (!loading && (totalItemCount - visibleCount)
                <= (firstVisiblePosition + visibleThreshold)) {
            // End has been reached
            currentPage++;

            onLoadMore(currentPage);

            loading = true;
        }

    }

    public abstract void onLoadMore(int currentPage);
}
