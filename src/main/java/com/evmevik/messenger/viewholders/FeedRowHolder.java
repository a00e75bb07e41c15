/*
 * Caches every view of a feed post row: author name, info and time, like and comment counts with
 * their icons, share and play buttons, main and author images, the expandable caption, and the
 * bottom bar. create finds them by id, and the constructor stores them in public final fields for
 * the adapter to bind.
 */
package com.evmevik.messenger.viewholders;

import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Hala.Messenger.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.evmevik.messenger.widget.ExpandableTextView;

public class FeedRowHolder extends RecyclerView.ViewHolder {
    /**
     * The author name, author info and post time text views.
     */
    public final AppCompatTextView userName;
    public final AppCompatTextView userInfo;
    public final AppCompatTextView time;
    /**
     * Count text views paired with the likes and comments icons declared below.
     */
    public final AppCompatTextView likesCount;
    public final AppCompatTextView commentsCount;
    public final SimpleDraweeView userImage;
    public final SimpleDraweeView mainImage;
    public final ImageView likesIcon;
    public final ImageView commentsIcon;
    public final ImageView shareButton;
    /**
     * The caption widget, its inner text view and its expand or collapse toggle all come from
     * inside the feed_row_caption subtree.
     */
    public final ExpandableTextView captionText;
    public final TextView expandableText;
    public final TextView expandCollapse;
    /**
     * feed_row_media_play_btn; the binding code decides when it is shown.
     */
    public final ImageView playButton;
    public final RelativeLayout bottomLayout;


    /**
     * Fields are assigned in a different order from the parameters, but each one is matched by
     * name, so only the argument order in create matters.
     */
    public FeedRowHolder(final View view, final AppCompatTextView userName, final AppCompatTextView userInfo, final AppCompatTextView time, final AppCompatTextView likesCount,
                          final AppCompatTextView commentsCount, final SimpleDraweeView userImage, final SimpleDraweeView mainImage, final ImageView likesIcon, final ImageView commentsIcon,
                          final ImageView shareButton, final ExpandableTextView captionText, final TextView expandableText, final TextView expandCollapse, final ImageView playButton, final RelativeLayout bottomLayout) {
        super(view);

        this.userName = userName;
        this.userInfo = userInfo;
        this.time = time;
        this.likesCount = likesCount;
        this.commentsCount = commentsCount;
        this.userImage = userImage;
        this.mainImage = mainImage;
        this.shareButton = shareButton;
        this.captionText = captionText;
        this.expandableText = expandableText;
        this.expandCollapse = expandCollapse;
        this.likesIcon = likesIcon;
        this.commentsIcon = commentsIcon;
        this.playButton = playButton;
        this.bottomLayout = bottomLayout;
    }

    public static FeedRowHolder create(final View view) {
        // These three lookups search only under the feed_row_caption view, so that view must exist
        // in the layout or the chained findViewById fails.
        final ExpandableTextView captionText = (ExpandableTextView) view.findViewById(R.id.feed_row_caption).findViewById(R.id.expand_text_view);
        final TextView expandableText = (TextView) view.findViewById(R.id.feed_row_caption).findViewById(R.id.expandable_text);
        final TextView expandCollapse = (TextView) view.findViewById(R.id.feed_row_caption).findViewById(R.id.expand_collapse);
        final AppCompatTextView userName = (AppCompatTextView) view.findViewById(R.id.feed_row_user_name);
        final AppCompatTextView userInfo = (AppCompatTextView) view.findViewById(R.id.feed_row_user_info);
        final AppCompatTextView time = (AppCompatTextView) view.findViewById(R.id.feed_row_time);
        final AppCompatTextView likesCount = (AppCompatTextView) view.findViewById(R.id.feed_row_likes_count);
        final AppCompatTextView commentsCount = (AppCompatTextView) view.findViewById(R.id.feed_row_comments_count);
        final SimpleDraweeView userImage = (SimpleDraweeView) view.findViewById(R.id.feed_row_user_image);
        final SimpleDraweeView mainImage = (SimpleDraweeView) view.findViewById(R.id.feed_row_main_image);
        final ImageView likesIcon = (ImageView) view.findViewById(R.id.feed_row_likes_image);
        // The id is spelled feed_row_coments_image and must match the layout exactly.
        final ImageView commentsIcon = (ImageView) view.findViewById(R.id.feed_row_coments_image);
        final ImageView shareButton = (ImageView) view.findViewById(R.id.feed_row_share);
        final ImageView playButton = (ImageView) view.findViewById(R.id.feed_row_media_play_btn);
        final RelativeLayout bottomLayout =(RelativeLayout)view.findViewById(R.id.feed_row_bottom);
        // The argument order must follow the constructor: the caption views come after
        // shareButton, followed by playButton and bottomLayout.
        return new FeedRowHolder(view, userName, userInfo, time, likesCount, commentsCount, userImage, mainImage, likesIcon, commentsIcon, shareButton, captionText, expandableText, expandCollapse, playButton,bottomLayout);
    }
}
