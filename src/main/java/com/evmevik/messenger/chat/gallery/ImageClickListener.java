/*
 * Forwards a view click to an OnItemClickListener, together with the list position fixed when this
 * listener was made.
 */
package com.evmevik.messenger.chat.gallery;

import android.view.View;

public class ImageClickListener implements View.OnClickListener {

    private int position;
    private OnItemClickListener listener;

    public ImageClickListener(OnItemClickListener listener, int position) {
        this.position = position;
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        listener.onItemClick(v, position);
    }
}
