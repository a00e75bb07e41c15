/*
 * Holds the name text and image of one list row, found by id once in create so an adapter can fill
 * them on each bind without new lookups. The Activity is stored unchanged for callers; nothing
 * here reads it.
 */
package com.evmevik.messenger.viewholders;

import android.app.Activity;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.Hala.Messenger.R;
import com.facebook.drawee.view.SimpleDraweeView;

public class PymkViewHolder extends RecyclerView.ViewHolder {

    public final AppCompatTextView name;
    public final SimpleDraweeView image;
    public final Activity activity;

    public PymkViewHolder(View itemView, AppCompatTextView name,
                          SimpleDraweeView image, Activity activity) {
        super(itemView);
        this.name = name;
        this.image = image;
        this.activity = activity;
    }

    /**
     * If the inflated layout lacks either id, the matching field is null; the holder is still
     * built without error.
     */
    public static PymkViewHolder create(View view, Activity activity) {
        AppCompatTextView name = (AppCompatTextView)
                view.findViewById(R.id.pymk_name);
        SimpleDraweeView image = (SimpleDraweeView)
                view.findViewById(R.id.pymk_image);
        return new PymkViewHolder(view, name, image, activity);
    }
}
