/*
 * A single-instance enum that hands out theme colours. It reads them from resources on each call
 * through the application-wide context, so callers need not pass a Context.
 */
package com.evmevik.messenger.utils;

import android.support.v4.content.ContextCompat;

import com.Hala.Messenger.R;
import com.evmevik.messenger.ApplicationContext;

/** Colours of the app's theme that the feed rows paint with. */
public enum AppTheme {
    INSTANCE;

    /** Shown behind a post's image while it loads. */
    public int getBackgroundColor() {
        return ContextCompat.getColor(ApplicationContext.getContext(), R.color.image_loading_background);
    }
}
