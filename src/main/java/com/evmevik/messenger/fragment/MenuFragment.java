/*
 * Side menu showing the signed-in user's photo and name, with entries that open the profile,
 * settings, the blocked-users list, a share chooser and a web page. The profile is read from
 * preferences under "myProfile" in onCreateView and again in each onResume, so the header reflects
 * what is stored whenever the menu returns to the foreground. The share and web-page entries read
 * the "about" preference at click time rather than caching it. A broadcast receiver is registered
 * in onResume and unregistered in onPause, so the two calls must stay paired.
 */
package com.evmevik.messenger.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.AppCompatTextView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.Hala.Messenger.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.evmevik.messenger.ApplicationContext;
import com.evmevik.messenger.BaseFragment;
import com.evmevik.messenger.model.AccountConfig;
import com.evmevik.messenger.model.AppConfig;
import com.evmevik.messenger.ui.BlockedUsersActivity;
import com.evmevik.messenger.ui.ProfileActivity;
import com.evmevik.messenger.ui.SettingsActivity;
import com.evmevik.messenger.ui.WebviewActivity;
import com.evmevik.messenger.utils.AppUtils;

public class MenuFragment extends BaseFragment {

    SimpleDraweeView userImageView;
    AppCompatTextView userNameView, settingsView, blockedUsersView, tellFriendView, badWordsView;

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onResume() {

        // Re-read on every resume rather than kept from onCreateView, so header changes saved
        // elsewhere appear without rebuilding the view.
        AccountConfig user = (AccountConfig) AppUtils.getPrefObject("myProfile", getActivity(), AccountConfig.class);

        // The view fields are bound only in onCreateView; these null checks skip the header
        // refresh if that has not happened yet.
        if (userImageView != null) {
            // An image value that is null, empty or "0" counts as no photo and is replaced by the
            // bg_no_photo placeholder; for example "0" shows the placeholder, while any other
            // string is parsed as a URI.
            if (user.getImage() == null || user.getImage().equals("") || user.getImage().equals("0")) {
                userImageView.setImageResource(R.drawable.bg_no_photo);
            } else {
                userImageView.setImageURI(Uri.parse(user.getImage()));
            }
        }

        if (userNameView != null) {
            // First and last name are joined with one space, so "Ana" and "Lee" show as "Ana Lee".
            userNameView.setText(user.getFirstName() + " " + user.getLastName());
        }

        IntentFilter filter = new IntentFilter();

        // Only senders holding ApplicationContext.BROADCAST_PERMISSION can reach the receiver; the
        // null handler means onReceive runs on the main thread.
        getActivity().registerReceiver(receiver, filter, ApplicationContext.BROADCAST_PERMISSION, null);

        super.onResume();
    }

    @Override
    public void onPause() {

        // This balances the registration in onResume; unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        getActivity().unregisterReceiver(receiver);
        super.onPause();
    }

    public static MenuFragment newInstance() {
        return new MenuFragment();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_menu, container, false);

        userImageView = (SimpleDraweeView) view.findViewById(R.id.user_image);
        userNameView = (AppCompatTextView) view.findViewById(R.id.user_name);
        settingsView = (AppCompatTextView) view.findViewById(R.id.settings);
        blockedUsersView = (AppCompatTextView) view.findViewById(R.id.blocked_user);
        tellFriendView = (AppCompatTextView) view.findViewById(R.id.tell_friend);
        badWordsView = (AppCompatTextView) view.findViewById(R.id.bad_words);


        AccountConfig user = (AccountConfig) AppUtils.getPrefObject("myProfile", getActivity(), AccountConfig.class);

        // Only null is checked here; onResume later applies the placeholder rule for empty and "0"
        // values.
        if (user.getImage() != null) {
            Uri uri = Uri.parse(user.getImage());
            userImageView.setImageURI(uri);
        }
        userNameView.setText(user.getFirstName() + " " + user.getLastName());

        // The photo and the name both open the user's own profile, marked with TYPE_MY_USER.
        userImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent userProfile = new Intent(getActivity(), ProfileActivity.class);
                userProfile.putExtra(ProfileActivity.EXTRA_TYPE_USER, ProfileActivity.TYPE_MY_USER);
                getActivity().startActivity(userProfile);
            }
        });

        userNameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent userProfile = new Intent(getActivity(), ProfileActivity.class);
                userProfile.putExtra(ProfileActivity.EXTRA_TYPE_USER, ProfileActivity.TYPE_MY_USER);
                getActivity().startActivity(userProfile);
            }
        });

        settingsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent settings = new Intent(getActivity(), SettingsActivity.class);
                getActivity().startActivity(settings);
            }
        });

        blockedUsersView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), BlockedUsersActivity.class);
                getActivity().startActivity(intent);
            }

        });

        tellFriendView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The share text comes from the stored app configuration at tap time and goes out
                // through a chooser titled with the app name.
                AppConfig appConfig = (AppConfig) AppUtils.getPrefObject("about", getActivity(), AppConfig.class);
                Intent whatsappIntent = new Intent(Intent.ACTION_SEND);
                // The wildcard type lets every app that accepts ACTION_SEND appear in the chooser.
                whatsappIntent.setType("*/*");
                whatsappIntent.putExtra(Intent.EXTRA_TEXT, appConfig.getShareMsg());
                startActivity(Intent.createChooser(whatsappIntent, getString(R.string.app_name)));
            }

        });

        badWordsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppConfig appConfig = (AppConfig) AppUtils.getPrefObject("about", getActivity(), AppConfig.class);
                Intent intent = new Intent(getActivity(), WebviewActivity.class);
                // The web page address comes from the stored configuration's bad-word field and is
                // passed to WebviewActivity under EXTRA_URL.
                intent.putExtra(WebviewActivity.EXTRA_URL, appConfig.getBadWord());
                startActivity(intent);
            }

        });

        return view;
    }
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();


        }
    };
}
