/*
 * Turns confirmed single taps on the contacts fragment's recycler view into chat launches. The
 * touch point is mapped to a child view and its adapter position. When that position lies inside
 * the adapter's item list, the chat activity starts with the tapped UserModel's id, name, image,
 * msisdn and domain packed as string extras.
 */
package com.evmevik.messenger.support;

import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.evmevik.messenger.chat.ChatActivity;
import com.evmevik.messenger.model.UserModel;

public class ContactsGestureListener extends GestureDetector.SimpleOnGestureListener {

    final ContactsListFragment contactsFragment;

    public ContactsGestureListener(ContactsListFragment contactsList) {
        super();
        contactsFragment = contactsList;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        View child = contactsFragment.recyclerView.findChildViewUnder(e.getX(), e.getY());
        int itemPosition = contactsFragment.recyclerView.getChildPosition(child);
        // -1 means the touch landed outside any row; returning false leaves the event unconsumed.
        if (itemPosition == -1) {
            return false;
        }

        if (contactsFragment.adapter.getItems() != null) {
            // Guards against a position past the list, e.g. a row at position 3 still on screen
            // after the list shrank to 3 items.
            if ((contactsFragment.adapter.getItems().size() > itemPosition)) {
                Intent chatIntent = new Intent(contactsFragment.getActivity(), ChatActivity.class);
                // CLEAR_TOP closes any activities above an existing chat screen in the task so the
                // intent reaches it.
                chatIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                Bundle chatExtras = new Bundle();
                // Concatenating with "" turns the id into a string whatever its type.
                chatExtras.putString("BUNDLE_CONTACT_ID", "" + ((UserModel) contactsFragment.adapter.getItems().get(itemPosition)).getUserId());
                chatExtras.putString("BUNDLE_CONTACT_NAME", ((UserModel) contactsFragment.adapter.getItems().get(itemPosition)).getName());
                chatExtras.putString("BUNDLE_CONTACT_THUMB_URL", ((UserModel) contactsFragment.adapter.getItems().get(itemPosition)).getImage());
                chatExtras.putString("contact-mo", ((UserModel) contactsFragment.adapter.getItems().get(itemPosition)).getMsisdn());
                chatExtras.putString("xmpp-server", ((UserModel) contactsFragment.adapter.getItems().get(itemPosition)).getXmppDomain());
                chatExtras.putString("voip-servers", ((UserModel) contactsFragment.adapter.getItems().get(itemPosition)).getXmppDomain());
                chatIntent.putExtras(chatExtras);
                contactsFragment.startActivity(chatIntent);
            }
        }
        return super.onSingleTapConfirmed(e);
    }

    @Override
    public void onLongPress(MotionEvent e) {


        View child = contactsFragment.recyclerView.findChildViewUnder(e.getX(), e.getY());
        int itemPosition = contactsFragment.recyclerView.getChildPosition(child);
        super.onLongPress(e);
    }

}
