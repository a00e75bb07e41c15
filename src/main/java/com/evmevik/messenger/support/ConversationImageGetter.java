/*
 * Resolves img sources in HTML conversation names to drawable resources. A numeric source is used
 * directly as a resource id, any other source falls back to e001, and the drawable is bounded to a
 * 20dp square.
 */
package com.evmevik.messenger.support;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;

import com.Hala.Messenger.R;

class ConversationImageGetter implements Html.ImageGetter {

    final ConversationCursorAdapter supportListAdapter;
    final Context appContext;

    ConversationImageGetter(ConversationCursorAdapter supportAdapter,Context applicationContext) {
        supportListAdapter = supportAdapter;
        appContext=applicationContext;
    }

    @Override
    public Drawable getDrawable(String source) {
        int RESOURCE_ID;
        try {
            RESOURCE_ID = Integer.parseInt(source);
        } catch (NumberFormatException e) {
            RESOURCE_ID = R.drawable.e001;
        }
        Drawable d = appContext.getResources().getDrawable(RESOURCE_ID);
        // Converts 20dp to pixels and rounds; at density 1.5 this gives 30.5, truncated to 30.
        int size = (int) (appContext.getResources().getDisplayMetrics().density * 20 + 0.5f);
        d.setBounds(0, 0, size, size);

        return d;
    }

}
