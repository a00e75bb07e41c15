package com.evmevik.messenger.support;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.Hala.Messenger.R;

import java.lang.ref.WeakReference;

/**
 * Keeps only weak references to the row's views. Callers must get() them, and get() returns null
 * once a view has been collected.
 */
class ContactViewHolder {

    WeakReference<ImageView> avatarView;
    WeakReference<TextView> nameView;

    public ContactViewHolder(View view) {
        // This is where you get a reference to all the views on your XML layout
        avatarView = new WeakReference<ImageView>((ImageView) view.findViewById(R.id.ContactPic));
        nameView = new WeakReference<TextView>((TextView) view.findViewById(R.id.ContactUsername));
    }
}
