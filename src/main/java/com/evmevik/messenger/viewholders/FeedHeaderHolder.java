/*
 * Wraps the feed header row, keeping only the feed_header_ll_container layout so items can be
 * added to it.
 */
package com.evmevik.messenger.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.Hala.Messenger.R;

public class FeedHeaderHolder extends RecyclerView.ViewHolder
{
    /**
     * The LinearLayout under feed_header_ll_container; the header's child views live inside it.
     */
    public final LinearLayout container;
    
    public FeedHeaderHolder(final View view, final LinearLayout container) {
        super(view);

        this.container = container;
    }

    public static FeedHeaderHolder create(final View view) {
        final LinearLayout container = (LinearLayout) view.findViewById(R.id.feed_header_ll_container);
        return new FeedHeaderHolder(view, container);
    }
}
