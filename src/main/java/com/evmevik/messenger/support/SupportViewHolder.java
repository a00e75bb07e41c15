/*
 * Holds the views of one support list row so binding does not repeat view lookups. fromView finds
 * the name, message, avatar, pending-count and center views by id in an inflated support_list_row
 * and passes them to the constructor, which stores them. SupportAdapter then fills them in
 * onBindViewHolder.
 */
package com.evmevik.messenger.support;

import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.Hala.Messenger.R;

public class SupportViewHolder extends RecyclerView.ViewHolder {

    public final AppCompatTextView callerNameView;
    public final ImageView avatarView;
    public final RelativeLayout centerView;
    /**
     * Unlike the final fields above, these two can be reassigned after construction.
     */
    public AppCompatTextView callerInfoView;
    public AppCompatTextView pendingCountView;


    public SupportViewHolder(
            View view,
            AppCompatTextView callerNameView,
            AppCompatTextView callerInfoView,
            ImageView avatarView,
            AppCompatTextView pendingView,
            RelativeLayout centerView

    ) {
        super(view);
        this.callerNameView = callerNameView;
        this.callerInfoView = callerInfoView;
        this.pendingCountView = pendingView;
        this.avatarView = avatarView;
        this.centerView = centerView;

    }

    /**
     * Expects the view to contain each id with the cast widget type; a missing id leaves that
     * field null, and a different widget type throws ClassCastException.
     */
    public static SupportViewHolder fromView(View view) {
        AppCompatTextView callerNameView = (AppCompatTextView) view.findViewById(R.id.support_recyclerView_item_caller_name);
        AppCompatTextView callerInfoView = (AppCompatTextView) view.findViewById(R.id.support_recyclerView_item_caller_info);
        ImageView avatarView = (ImageView) view.findViewById(R.id.support_recyclerView_list_item_image);
        AppCompatTextView pendingView = (AppCompatTextView) view.findViewById(R.id.support_recyclerView_item_pending_count);
        RelativeLayout centerView = (RelativeLayout) view.findViewById(R.id.support_recyclerView_item_center_view);
        return new SupportViewHolder(
                view,
                callerNameView,
                callerInfoView,
                avatarView,
                pendingView,
                centerView

        );
    }
}
