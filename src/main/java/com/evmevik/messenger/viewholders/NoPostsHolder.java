/*
 * Wraps the row shown when there are no posts, keeping its no_posts_tv text view and the activity
 * for the binding code.
 */
package com.evmevik.messenger.viewholders;

import android.app.Activity;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.Hala.Messenger.R;

public class NoPostsHolder extends RecyclerView.ViewHolder
{
    public final AppCompatTextView noPostsText;
    public final Activity activity;
    public NoPostsHolder(final View view, final AppCompatTextView noPostsText, final Activity activity) {
        super(view);

        this.noPostsText = noPostsText;
        this.activity=activity;


    }

    /**
     * A layout without no_posts_tv leaves noPostsText null.
     */
    public static NoPostsHolder create(final View view, final Activity activity) {

        final AppCompatTextView noPostsText = (AppCompatTextView) view.findViewById(R.id.no_posts_tv);
        return new NoPostsHolder(view, noPostsText,activity);
    }
}
