/*
 * A single callback that receives the tapped view and its position.
 */
package com.evmevik.messenger.chat.gallery;

import android.view.View;

/**
 * Told which item of the preview's thumbnail strip was tapped.
 */
public interface OnItemClickListener {
    void onItemClick(View view, int position);
}
