/*
 * Holds a recycled strip cell's thumbnail ImageView, stored as the cell's tag.
 */
package com.evmevik.messenger.chat.gallery;

import android.widget.ImageView;

class ViewHolder {
    public ImageView imageView;
    final GalleryImageAdapter owner;

    ViewHolder(GalleryImageAdapter adapter) {
        owner = adapter;
    }
}
