/*
 * Wraps a row whose only tracked view is the createItem layout, stored together with the activity
 * for the binding code.
 */
package com.evmevik.messenger.viewholders;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import com.Hala.Messenger.R;

public class CreateItemHolder extends RecyclerView.ViewHolder
{
    /**
     * The createItem RelativeLayout; binding code can attach the row's click handling here.
     */
    public final RelativeLayout createLayout;

    public final Activity activity;

    public CreateItemHolder(final View view, final RelativeLayout createLayout, final Activity activity) {
        super(view);

        this.createLayout = createLayout;
        this.activity = activity;
    }

    public static CreateItemHolder create(final View view,final Activity activity) {
        final RelativeLayout createLayout = (RelativeLayout) view.findViewById(R.id.createItem);
        return new CreateItemHolder(view, createLayout, activity);
    }
}
