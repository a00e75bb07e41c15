/*
 * Callback that receives a layout pass: whether bounds changed, plus the new edges.
 */
package com.evmevik.messenger.chatGallery;

public interface LayoutCallback {
    public void onLayout(boolean changed, int left, int top, int right, int bottom);
}
