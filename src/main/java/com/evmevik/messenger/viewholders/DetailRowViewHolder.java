/*
 * Holds a row whose only looked-up child is a nested RecyclerView, found by id once in create so
 * binding code can give it an adapter without searching the row again. rootView is the same object
 * as the inherited itemView.
 */
package com.evmevik.messenger.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.Hala.Messenger.R;

public class DetailRowViewHolder extends RecyclerView.ViewHolder {

    public final RecyclerView detailRecyclerView;
    public View rootView;

    public DetailRowViewHolder(View view, RecyclerView detailRecyclerView) {
        super(view);
        this.detailRecyclerView = detailRecyclerView;
        this.rootView = view;
    }

    public static DetailRowViewHolder create(View view) {
        RecyclerView detailRecyclerView = (RecyclerView) view
                .findViewById(R.id.detail_row_recyclerview);
        return new DetailRowViewHolder(view, detailRecyclerView);
    }

}
