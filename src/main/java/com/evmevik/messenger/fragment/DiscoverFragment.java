/*
 * Shows the users stored with user_isdiscover set to 1 as cards in a ListView, with an empty view
 * when there are none. The users list is handed to UserCardAdapter once and then refilled in place
 * by loadUsers, which runs on every resume and each time ContactSyncTask.initCompleteAction is
 * received. The receiver is registered only between onResume and onPause. Two buttons start
 * DiscoverFilterActivity and MapsActivity.
 */
package com.evmevik.messenger.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.Hala.Messenger.R;
import com.evmevik.messenger.ApplicationContext;
import com.evmevik.messenger.connectivity.ContactSyncTask;
import com.evmevik.messenger.model.UserModel;
import com.evmevik.messenger.provider.MessengerDatabase;
import com.evmevik.messenger.provider.UserColumns;
import com.evmevik.messenger.ui.DiscoverFilterActivity;
import com.evmevik.messenger.ui.MapsActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Discover tab: a card for each stored discover user (UserCardAdapter), reloaded on resume and
 * after a contact sync, with buttons to the discovery filter and the map search.
 */
public class DiscoverFragment extends Fragment {

    /**
     * loadUsers never replaces this instance; it clears and refills it, then notifies the adapter
     * that was constructed with it.
     */
    final List<UserModel> users = new ArrayList<>();
    UserCardAdapter adapter;

    public static DiscoverFragment newInstance() {
        return new DiscoverFragment();
    }

    /**
     * Reloads the cards when the contact sync reports completion, since that sync can add discover
     * users.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadUsers();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_discover, container, false);
        ListView cards = (ListView) view.findViewById(R.id.discover_cards);
        // The ListView shows this view instead of rows while the adapter has no items.
        cards.setEmptyView(view.findViewById(R.id.discover_empty));
        adapter = new UserCardAdapter(this, users);
        cards.setAdapter(adapter);
        view.findViewById(R.id.discover_filter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), DiscoverFilterActivity.class));
            }
        });
        view.findViewById(R.id.discover_map).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), MapsActivity.class));
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only listens while resumed; a sync finishing while paused is picked up by the loadUsers
        // call on the next resume.
        getActivity().registerReceiver(receiver, new IntentFilter(ContactSyncTask.initCompleteAction), ApplicationContext.BROADCAST_PERMISSION, null);
        // Relies on onCreateView having already created adapter, which the fragment lifecycle
        // guarantees before onResume.
        loadUsers();
    }

    @Override
    public void onPause() {
        getActivity().unregisterReceiver(receiver);
        super.onPause();
    }

    /**
     * Clears first, so a null cursor leaves an empty list and the empty view appears. Rows come in
     * the provider's default order, as no sort is passed.
     */
    void loadUsers() {
        users.clear();
        Cursor c = getActivity().getContentResolver().query(UserColumns.CONTENT_URI, null,
                "user_isdiscover = 1", null, null);
        if (c != null) {
            while (c.moveToNext()) users.add(MessengerDatabase.userFromCursor(c));
            c.close();
        }
        adapter.notifyDataSetChanged();
    }
}
