/*
 * Wraps a list row containing a single RadioButton, found by id once in create, together with the
 * caller's Activity, which this class only stores.
 */
package com.evmevik.messenger.viewholders;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RadioButton;

import com.Hala.Messenger.R;

public class RadioViewHolder extends RecyclerView.ViewHolder {

    /**
     * The checked state stays on the view when the holder is recycled, so binding code must set it
     * for every row it binds.
     */
    public final RadioButton radioButton;
    public final Activity activity;

    public RadioViewHolder(View itemview,
                           RadioButton radioButton, Activity activity) {
        super(itemview);
        this.radioButton = radioButton;
        this.activity = activity;
    }

    public static RadioViewHolder create(View view, Activity activity) {
        RadioButton radioButton = (RadioButton)
                view.findViewById(R.id.radio_bundle);
        return new RadioViewHolder(view, radioButton, activity);
    }

}
