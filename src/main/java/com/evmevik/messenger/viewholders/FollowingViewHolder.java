/*
 * Holds the views of one list row: a layout, an image, a title, a member count, a member button
 * and a plus-count label, each found by id once in create. create hides the plus-count label
 * before building the holder, so every row starts with it gone and any code that needs it must
 * make it visible. The Activity passed in is only stored as a field for callers.
 */
package com.evmevik.messenger.viewholders;

import android.app.Activity;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import com.Hala.Messenger.R;
import com.facebook.drawee.view.SimpleDraweeView;

public class FollowingViewHolder extends RecyclerView.ViewHolder {

    public final RelativeLayout itemLayout;
    public final SimpleDraweeView image;
    public final AppCompatTextView title;
    public final AppCompatTextView memberCount;
    public final AppCompatTextView memberButton;
    public final AppCompatTextView plusCount;
    /**
     * Kept for binding or click code that needs an Activity; nothing in this class reads it.
     */
    public final Activity activity;

    public FollowingViewHolder(View itemView, RelativeLayout itemLayout,
                               SimpleDraweeView image, AppCompatTextView title,
                               AppCompatTextView memberCount, AppCompatTextView memberButton,
                               AppCompatTextView plusCount, Activity activity) {
        super(itemView);
        this.itemLayout = itemLayout;
        this.image = image;
        this.title = title;
        this.memberCount = memberCount;
        this.memberButton = memberButton;
        this.plusCount = plusCount;
        this.activity = activity;
    }

    public static FollowingViewHolder create(View view, Activity activity) {
        RelativeLayout itemLayout = (RelativeLayout)
                view.findViewById(R.id.following_item_rl);
        SimpleDraweeView image = (SimpleDraweeView)
                view.findViewById(R.id.following_sdv);
        AppCompatTextView title = (AppCompatTextView)
                view.findViewById(R.id.following_title);
        AppCompatTextView memberCount = (AppCompatTextView)
                view.findViewById(R.id.following_member_nbr);
        AppCompatTextView memberButton = (AppCompatTextView)
                view.findViewById(R.id.member_btn);
        AppCompatTextView plusCount = (AppCompatTextView) view.findViewById(R.id.plusCount);
        // This runs only at creation, and visibility persists when a holder is recycled. A bind
        // that shows the label for one row must therefore hide it again for rows that should not
        // show it.
        plusCount.setVisibility(View.GONE); // the plus count is hidden in this row
        return new FollowingViewHolder(view, itemLayout, image, title, memberCount, memberButton,
                plusCount, activity);
    }
}
