/*
 * List adapter for a stack of user cards owned by a DiscoverFragment. Each card shows a user's
 * photo with a "name, age" label and two icons. One icon opens the user's profile when the network
 * is available, and the other opens a chat with that user. getView builds each card, reusing a
 * recycled view when one is given and reattaching the listeners each time because that view may
 * now show another position.
 */
package com.evmevik.messenger.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import com.Hala.Messenger.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.evmevik.messenger.chat.ChatActivity;
import com.evmevik.messenger.connectivity.NetworkChecker;
import com.evmevik.messenger.model.UserModel;
import com.evmevik.messenger.ui.ProfileActivity;
import com.evmevik.messenger.utils.SnackbarUtils;

import java.util.List;

public class UserCardAdapter extends BaseAdapter {

    /**
     * Supplies the layout inflater, the context and the activity launches for every card.
     */
    final DiscoverFragment fragment;
    /**
     * Read by position in getView and in the click handlers, so the user is looked up when a card
     * is tapped, not only when it was drawn.
     */
    List<UserModel> users;

    @Override
    public Object getItem(int position) {
        return getUser(position);
    }

    public UserCardAdapter(DiscoverFragment context, List users) {
        this.fragment = context;
        this.users = users;
    }

    @Override
    public int getCount() {
        return users.size();
    }

    public UserModel getUser(int p) {
        return users.get(p);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the item id, so ids follow list order rather than user identity.
        return position;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View v = convertView;
        // A new card is inflated only when no recycled view is supplied; otherwise the existing
        // card's children are rebound below.
        if (v == null) {
            LayoutInflater inflater = fragment.getActivity().getLayoutInflater();
            v = inflater.inflate(R.layout.card, parent, false);

        }
        RelativeLayout stack = (RelativeLayout) v.findViewById(R.id.layoutStack);
        SimpleDraweeView userImageView = (SimpleDraweeView) v.findViewById(R.id.card_image);
        AppCompatTextView userInfo = (AppCompatTextView) v.findViewById(R.id.user_info);
        AppCompatImageView iv_useR_chat = (AppCompatImageView) v.findViewById(R.id.useR_chat_icon);
        AppCompatImageView iv_status = (AppCompatImageView) v.findViewById(R.id.user_profile_icon);

        iv_status.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a connection, an error snackbar appears instead of the profile.
                if (new NetworkChecker(fragment.getContext()).isConnected()) {
                    Intent intent = new Intent(fragment.getActivity(), ProfileActivity.class);
                    intent.putExtra(ProfileActivity.EXTRA_TYPE_USER, ProfileActivity.TYPE_OTHER_USER);
                    // The profile opens in TYPE_OTHER_USER mode, with the numeric user id
                    // converted to text.
                    intent.putExtra(ProfileActivity.EXTRA_USER_ID, Integer.toString(users.get(position).getUserId()));
                    fragment.startActivity(intent);
                } else {
                    SnackbarUtils.showErrorSnackbar(fragment.getActivity(), fragment.getActivity().getString(R.string.no_connection));
                }
            }
        });

        String name = users.get(position).getName();
        // A name shorter than two characters counts as missing; for example "J" falls back to the
        // first name.
        if (name == null || name.length() < 2) {
            name = users.get(position).getFirstName();
        }

        // Age is appended only when present: name "Mia" with age 24 shows "Mia, 24", and a null
        // age shows just "Mia".
        userInfo.setText(users.get(position).getAge() != null ? name + ", " + users.get(position).getAge() : name);
        userImageView.setImageURI(Uri.parse(users.get(position).getImage()));

        iv_useR_chat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String finalName = "";
                String name = users.get(position).getName();

                // The chat title uses the same two-character rule but falls back to the full name
                // instead of the first name.
                finalName = (name == null || name.length() < 2) ? users.get(position).getFullName() : name;

                Intent contactsActivity = new Intent(fragment.getActivity(), ChatActivity.class);
                // CLEAR_TOP reuses a ChatActivity already in the task and closes anything above
                // it, instead of stacking a second one.
                contactsActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                Bundle b = new Bundle();
                b.putString("BUNDLE_CONTACT_ID", users.get(position).getUserId() + "");
                b.putString("BUNDLE_CONTACT_NAME", finalName);
                b.putString("BUNDLE_CONTACT_THUMB_URL", users.get(position).getImage());
                b.putString("contact-mo", users.get(position).getMsisdn());
                b.putString("xmpp-server", users.get(position).getXmppDomain());
                // The xmpp domain fills both the xmpp-server and voip-servers entries.
                b.putString("voip-servers", users.get(position).getXmppDomain());
                contactsActivity.putExtras(b);
                fragment.startActivity(contactsActivity);
            }
        });
        return v;
    }


}
