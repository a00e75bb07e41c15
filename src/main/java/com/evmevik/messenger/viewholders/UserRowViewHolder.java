/*
 * Holds the views of a user row: an image, name and id text, two icons and the enclosing layout,
 * each found by id once in create and passed to the constructor. The fields are public and not
 * final, so callers can read or replace them directly after construction.
 */
package com.evmevik.messenger.viewholders;

import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.Hala.Messenger.R;
import com.facebook.drawee.view.SimpleDraweeView;

public class UserRowViewHolder extends RecyclerView.ViewHolder {

    public SimpleDraweeView userImage;
    public AppCompatTextView userId, userName;
    public ImageView blockIcon, moreIcon;
    public RelativeLayout userRowLayout;

    /**
     * The parameter order (image, name, id) differs from the field declaration order (userId,
     * userName), so the name text goes second and the id text third.
     */
    public UserRowViewHolder(View view, SimpleDraweeView image,
                             AppCompatTextView name, AppCompatTextView id, ImageView block, ImageView more, RelativeLayout layout) {
        super(view);
        this.userImage = image;
        this.userName = name;
        this.userId = id;
        this.blockIcon = block;
        this.moreIcon = more;
        this.userRowLayout = layout;
    }

    public static UserRowViewHolder create(View view){
        SimpleDraweeView image = (SimpleDraweeView) view
                .findViewById(R.id.user_image);
        AppCompatTextView name = (AppCompatTextView) view
                .findViewById(R.id.user_name);
        AppCompatTextView id = (AppCompatTextView) view
                .findViewById(R.id.user_id);
        ImageView block = (ImageView) view
                .findViewById(R.id.block_iv);
        ImageView more = (ImageView) view.findViewById(R.id.more_iv);
        RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.user_row);

        return new UserRowViewHolder(view, image, name, id, block, more, layout);
    }

}
