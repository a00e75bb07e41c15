/*
 * Holds the views of a featured-channel item: create finds the layout, image, title, member count,
 * member button and member text by id. The constructor stores them, with the activity, in public
 * final fields for the adapter to fill.
 */
package com.evmevik.messenger.viewholders;

import android.app.Activity;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import com.Hala.Messenger.R;
import com.facebook.drawee.view.SimpleDraweeView;

public class FeaturedChannelHolder extends RecyclerView.ViewHolder {
    /**
     * The featured_item_rl layout that wraps the whole item.
     */
    public final RelativeLayout featuredLayout;
    public final SimpleDraweeView featuredImage;
    public final AppCompatTextView featuredTitle;
    public final AppCompatTextView featuredMemberCount;
    /**
     * Typed as a text view, not a Button, so the binding code sets its label and click handling
     * through TextView methods.
     */
    public final AppCompatTextView memberButton;
    public final AppCompatTextView featuredMembers;

    /**
     * Passed in by create so binding code can reach the activity from the holder.
     */
    public final Activity activity;

    /**
     * Arguments must follow this order; create passes them in the same order it finds them.
     */
    public FeaturedChannelHolder(final View view, final RelativeLayout featuredLayout, final SimpleDraweeView featuredImage, final AppCompatTextView featuredTitle, final AppCompatTextView featuredMemberCount,
                                  final AppCompatTextView memberButton, final AppCompatTextView featuredMembers, final Activity activity) {
        super(view);

        this.featuredLayout = featuredLayout;
        this.featuredImage = featuredImage;
        this.featuredTitle = featuredTitle;
        this.featuredMemberCount = featuredMemberCount;
        this.memberButton = memberButton;
        this.featuredMembers = featuredMembers;
        this.activity = activity;

    }

    /**
     * A missing id leaves that field null, and a view of another type makes its cast throw.
     */
    public static FeaturedChannelHolder create(final View view, final Activity activity) {
        final RelativeLayout featuredLayout = (RelativeLayout) view.findViewById(R.id.featured_item_rl);
        final SimpleDraweeView featuredImage = (SimpleDraweeView) view.findViewById(R.id.featured_sdv);
        final AppCompatTextView featuredTitle = (AppCompatTextView) view.findViewById(R.id.featured_title);
        final AppCompatTextView featuredMemberCount = (AppCompatTextView) view.findViewById(R.id.featured_member_nbr);
        final AppCompatTextView memberButton = (AppCompatTextView) view.findViewById(R.id.member_btn);
        final AppCompatTextView featuredMembers = (AppCompatTextView) view.findViewById(R.id.featured_members);

        return new FeaturedChannelHolder(view, featuredLayout, featuredImage, featuredTitle, featuredMemberCount, memberButton, featuredMembers, activity);
    }
}
