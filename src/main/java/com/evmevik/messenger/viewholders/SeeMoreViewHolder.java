/*
 * Holds a row made of a nested RecyclerView and a see-more text view, both found by id once in
 * create. rootView keeps the whole row so callers can act on it as a unit, for example to show or
 * hide it.
 */
package com.evmevik.messenger.viewholders;

import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.Hala.Messenger.R;

public class SeeMoreViewHolder extends RecyclerView.ViewHolder {

    public final RecyclerView rowRecyclerView;
    public final AppCompatTextView seeMore;
    /**
     * Same object as the inherited itemView; it is assigned only in the constructor.
     */
    public View rootView;

    public SeeMoreViewHolder(View view, RecyclerView rowRecyclerView,
                             AppCompatTextView seeMore) {
        super(view);
        this.rowRecyclerView = rowRecyclerView;
        this.seeMore = seeMore;
        this.rootView = view;
    }

    public static SeeMoreViewHolder create(View view) {
        RecyclerView rowRecyclerView = (RecyclerView) view
                .findViewById(R.id.row_recyclerview);
        AppCompatTextView seeMore = (AppCompatTextView) view
                .findViewById(R.id.see_more);
        return new SeeMoreViewHolder(view, rowRecyclerView, seeMore);
    }

}
