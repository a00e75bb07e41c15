/*
 * Caches the views of a feed post row and reacts to taps on its like and comment controls. create
 * looks up each child view by id in the inflated row and passes them to the constructor. The
 * constructor stores them and registers this holder as the one click listener for six of them.
 * onClick then tells the tapped view apart by reference comparison and shows a short toast through
 * the application-wide context, so no Activity is kept here.
 */
package com.evmevik.messenger.viewholders;

import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.Hala.Messenger.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.evmevik.messenger.ApplicationContext;

/**
 * Implementing OnClickListener on the holder lets one listener instance serve all clickable
 * children of the row instead of one listener object per view.
 */
public class FeedViewHolder extends RecyclerView.ViewHolder implements
        View.OnClickListener {

    public final SimpleDraweeView userImage;
    public final AppCompatTextView userName;
    public final AppCompatTextView userInfo;
    public final AppCompatTextView time;
    public final AppCompatTextView likesCount;
    public final AppCompatTextView commentsCount;
    public final ImageView likesImage;
    public final ImageView commentsImage;
    public final AppCompatTextView caption;
    public final RelativeLayout bottomLayout;
    public final ImageView shareImage;

    /**
     * Registers this holder on likesImage, commentsImage, likesCount, commentsCount, caption and
     * shareImage, so none of these may be null. If one is, its setOnClickListener call throws a
     * NullPointerException.
     */
    public FeedViewHolder(View itemView, AppCompatTextView userName,
                          AppCompatTextView userInfo,
                          AppCompatTextView time,
                          AppCompatTextView likesCount,
                          AppCompatTextView commentsCount,
                          SimpleDraweeView userImage, ImageView likesImage,
                          ImageView commentsImage, ImageView shareImage,
                          AppCompatTextView caption,
                          RelativeLayout bottomLayout) {
        super(itemView);
        this.userName = userName;
        this.userInfo = userInfo;
        this.time = time;
        this.likesCount = likesCount;
        this.commentsCount = commentsCount;
        this.userImage = userImage;
        this.likesImage = likesImage;
        this.caption = caption;
        this.commentsImage = commentsImage;
        this.bottomLayout = bottomLayout;
        this.shareImage = shareImage;
        this.likesImage.setOnClickListener(this);
        this.commentsImage.setOnClickListener(this);
        this.likesCount.setOnClickListener(this);
        this.commentsCount.setOnClickListener(this);
        this.caption.setOnClickListener(this);
        this.shareImage.setOnClickListener(this);
    }

    /**
     * The lookups run once per created holder rather than on every bind. The argument order passed
     * to the constructor differs from the lookup order, so check it when adding a view.
     */
    public static FeedViewHolder create(View view) {
        AppCompatTextView userName = (AppCompatTextView) view
                .findViewById(R.id.feed_row_user_name);
        AppCompatTextView userInfo = (AppCompatTextView) view
                .findViewById(R.id.feed_row_user_info);
        AppCompatTextView time = (AppCompatTextView) view
                .findViewById(R.id.feed_row_time);
        AppCompatTextView likesCount = (AppCompatTextView) view
                .findViewById(R.id.feed_row_likes_count);
        AppCompatTextView commentsCount = (AppCompatTextView) view
                .findViewById(R.id.feed_row_comments_count);
        SimpleDraweeView userImage = (SimpleDraweeView) view
                .findViewById(R.id.feed_row_user_image);
        ImageView likesImage = (ImageView) view
                .findViewById(R.id.feed_row_likes_image);
        ImageView commentsImage = (ImageView) view
                .findViewById(R.id.feed_row_coments_image);
        ImageView shareImage = (ImageView) view
                .findViewById(R.id.feed_row_share);
        AppCompatTextView caption = (AppCompatTextView) view
                .findViewById(R.id.feed_row_caption);
        RelativeLayout bottomLayout = (RelativeLayout) view
                .findViewById(R.id.feed_row_bottom);
        return new FeedViewHolder(view, userName, userInfo, time, likesCount, commentsCount,
                userImage, likesImage, commentsImage, shareImage, caption, bottomLayout);

    }

    @Override
    public void onClick(View v) {
        // Views are compared by identity, and each icon is paired with its count text. Tapping
        // either likesImage or likesCount shows the same "likes" toast, and either comment view
        // shows "Comments".
        if (v == likesImage || v == likesCount) {
            Toast.makeText(ApplicationContext.getContext(), "likes",
                    Toast.LENGTH_SHORT).show();
        } else if (v == commentsCount || v == commentsImage) {
            Toast.makeText(ApplicationContext.getContext(), "Comments",
                    Toast.LENGTH_SHORT).show();
        } else if (v == caption) {
            // caption clicks are not handled
        }
    }
}
