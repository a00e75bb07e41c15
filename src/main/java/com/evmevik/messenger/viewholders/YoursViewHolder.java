/*
 * Holds the views of one list row: a layout, an image, a title, a member count, a delete-button
 * text and a status label, each looked up by id once in create and stored in final fields. Unlike
 * the holder that hides its plus count, create changes no view state here. Each view keeps the
 * visibility its layout declares until binding code sets it. The Activity is only stored for
 * callers.
 */
package com.evmevik.messenger.viewholders;

import android.app.Activity;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import com.Hala.Messenger.R;
import com.facebook.drawee.view.SimpleDraweeView;

public class YoursViewHolder extends RecyclerView.ViewHolder {

    public final RelativeLayout itemLayout;
    public final SimpleDraweeView image;
    public final AppCompatTextView title;
    public final AppCompatTextView memberCount;
    public final AppCompatTextView deleteButton;
    public final AppCompatTextView statusLabel;
    /**
     * Kept for binding or click code that needs an Activity; nothing in this class reads it.
     */
    public final Activity activity;

    public YoursViewHolder(View itemView, RelativeLayout itemLayout,
                           SimpleDraweeView image, AppCompatTextView title,
                           AppCompatTextView memberCount, AppCompatTextView deleteButton,
                           AppCompatTextView statusLabel, Activity activity) {
        super(itemView);
        this.itemLayout = itemLayout;
        this.image = image;
        this.title = title;
        this.memberCount = memberCount;
        this.deleteButton = deleteButton;
        this.statusLabel = statusLabel;
        this.activity = activity;
    }

    /**
     * Each lookup returns null if the inflated layout lacks that id, and the holder is still built
     * with that field null.
     */
    public static YoursViewHolder create(View view, Activity activity) {
        RelativeLayout itemLayout = (RelativeLayout)
                view.findViewById(R.id.yours_item_rl);
        SimpleDraweeView image = (SimpleDraweeView)
                view.findViewById(R.id.yours_sdv);
        AppCompatTextView title = (AppCompatTextView)
                view.findViewById(R.id.yours_title);
        AppCompatTextView memberCount = (AppCompatTextView)
                view.findViewById(R.id.yours_member_nbr);
        AppCompatTextView deleteButton = (AppCompatTextView)
                view.findViewById(R.id.delete_btn);
        AppCompatTextView statusLabel = (AppCompatTextView)
                view.findViewById(R.id.status_label);
        return new YoursViewHolder(view, itemLayout, image, title, memberCount, deleteButton,
                statusLabel, activity);
    }

}
