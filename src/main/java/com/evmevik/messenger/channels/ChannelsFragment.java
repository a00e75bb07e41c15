/*
 * Lists the channels kept in the channel content provider and keeps that list in step with the
 * server through MainActivity. onCreateView draws the stored rows at once, registers a receiver
 * for ACTION_UPDATE_CHANNELS and asks MainActivity.fetchChannels for fresh data. Each matching
 * broadcast stops the refresh spinner, redraws from the provider and, when its CHANNEL_LOAD_STATE
 * extra is "1", starts another fetch. Pull-to-refresh also calls fetchChannels. The receiver stays
 * registered from onCreateView until onDestroyView.
 */
package com.evmevik.messenger.channels;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.Hala.Messenger.R;
import com.evmevik.messenger.ApplicationContext;
import com.evmevik.messenger.MainActivity;
import com.evmevik.messenger.adapters.ChannelAdapter;
import com.evmevik.messenger.model.Channel;
import com.evmevik.messenger.provider.ChannelColumns;

import java.util.ArrayList;
import java.util.List;

/**
 * Channels tab: asks MainActivity.fetchChannels for the server's channels and lists the stored ones
 * (featured, following, yours, then the create row) each time MainActivity reports them.
 */
public class ChannelsFragment extends Fragment {

    /**
     * Action of the broadcast that tells this fragment the stored channels have changed; its
     * receiver only accepts senders holding ApplicationContext.BROADCAST_PERMISSION.
     */
    public static String ACTION_UPDATE_CHANNELS = "ACTION_UPDATE_CHANNELS";

    RecyclerView recyclerView;
    SwipeRefreshLayout refreshLayout;

    public static Fragment newInstance() {
        return new ChannelsFragment();
    }

    /**
     * Stops the spinner before redrawing, so a swipe refresh ends even when the reply brings no
     * new rows.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshLayout.setRefreshing(false);
            showChannels();
            // A missing extra compares as not equal, so only an explicit "1" starts another fetch;
            // any other value ends the sequence.
            if ("1".equals(intent.getStringExtra("CHANNEL_LOAD_STATE"))) {
                ((MainActivity) getActivity()).fetchChannels();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_channels, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.channels_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.channels_refresh_layout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                ((MainActivity) getActivity()).fetchChannels();
            }
        });
        // Draws whatever is already stored, so the list shows before any server reply arrives.
        showChannels();
        // Registered before the first fetchChannels call, so a reply broadcast sent after that
        // call can reach this receiver.
        getActivity().registerReceiver(receiver, new IntentFilter(ACTION_UPDATE_CHANNELS), ApplicationContext.BROADCAST_PERMISSION, null);
        ((MainActivity) getActivity()).fetchChannels();
        return view;
    }

    @Override
    public void onDestroyView() {
        // Pairs with the registration in onCreateView; each recreated view registers again, so
        // both calls must stay in these two callbacks.
        getActivity().unregisterReceiver(receiver);
        super.onDestroyView();
    }

    /**
     * Rebuilds the whole list from the provider and installs a new ChannelAdapter on every call.
     * The sort puts rows with neither flag first, then joined rows, then created rows, each group
     * by _id. A row's type is 3 when channel_iscreated is 1, whatever channel_isjoined holds,
     * otherwise 2 when joined, otherwise 1; for example created=0, joined=1 gives 2, and
     * created=1, joined=1 gives 3.
     */
    void showChannels() {
        List<Channel> channels = new ArrayList<>();
        Cursor c = getActivity().getContentResolver().query(ChannelColumns.CONTENT_URI, null, null, null,
                "channel_iscreated, channel_isjoined, _id");
        // A null cursor is skipped, leaving a list that holds only the create row.
        if (c != null) {
            while (c.moveToNext()) {
                int type = c.getInt(c.getColumnIndex("channel_iscreated")) == 1 ? 3
                        : c.getInt(c.getColumnIndex("channel_isjoined")) == 1 ? 2 : 1;
                channels.add(new Channel(type, c.getString(c.getColumnIndex("channel_id")),
                        c.getString(c.getColumnIndex("channel_id_language")), c.getString(c.getColumnIndex("channel_name")),
                        c.getString(c.getColumnIndex("channel_description")), c.getString(c.getColumnIndex("channel_image")),
                        c.getString(c.getColumnIndex("channel_url")), c.getString(c.getColumnIndex("channel_nbr_sub")),
                        c.getString(c.getColumnIndex("channel_created")), c.getString(c.getColumnIndex("channel_state"))));
            }
            c.close();
        }
        // The type 4 row with id "0" is appended after all stored rows, so it is always last and
        // the list is never empty.
        channels.add(new Channel(4, "0", "", "", "", "", "", "0", "", ""));
        recyclerView.setAdapter(new ChannelAdapter(getActivity(), channels));
    }
}
