/*
 * A FrameLayout with only the context constructor, so it is created in code and can't be inflated
 * from XML layouts.
 */
package com.evmevik.messenger.chatGallery;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * A frame around one page; ViewPagerAdapter matches such a frame by its first child, the photo
 * view, and puts the play button over it.
 */
public class OutlineContainer extends FrameLayout {

    public OutlineContainer(Context context) {
        super(context);
    }
}
