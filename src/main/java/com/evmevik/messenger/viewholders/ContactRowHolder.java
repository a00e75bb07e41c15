/*
 * Caches the four child views of a contact row: create finds them by id, and the constructor
 * stores them unchanged for the adapter to fill.
 */
package com.evmevik.messenger.viewholders;

import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.Hala.Messenger.R;

public class ContactRowHolder extends RecyclerView.ViewHolder
{
    public final AppCompatTextView nameView;
 public final ImageView imageView;
    public final AppCompatTextView stateView;

    public final TextView infoView;

    /**
     * Parameter order is name, info, image, state, which differs from the order the fields are
     * declared in.
     */
    public ContactRowHolder(final View view, final AppCompatTextView nameView, final TextView infoView, final ImageView imageView, final AppCompatTextView stateView) {
        super(view);

        this.nameView = nameView;
        this.infoView = infoView;
        this.imageView = imageView;
        this.stateView = stateView;
    }

    public static ContactRowHolder create(final View view) {
        final AppCompatTextView nameView = (AppCompatTextView) view.findViewById(R.id.contact_list_item_contacter_name);
        final TextView infoView = (TextView) view.findViewById(R.id.contact_list_item_contacter_info);
        final ImageView imageView = (ImageView) view.findViewById(R.id.contact_list_item_image);
        // The cast needs the view under this id to be an AppCompatTextView, whatever its id name
        // suggests.
        final AppCompatTextView contact_state_text= (AppCompatTextView) view.findViewById(R.id.contact_list_item_contact_state_image);
        return new ContactRowHolder(view, nameView, infoView, imageView,contact_state_text);
    }
}
