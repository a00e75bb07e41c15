/*
 * Callback interface that passes a loaded Drawable back to the code that requested it.
 */
package com.evmevik.messenger.chatGallery;

import android.graphics.drawable.Drawable;

public interface BitmapCallback {
    public void onBitmapLoaded(Drawable drawable);
}
