/*
 * Shows the stored feed entries through a cursor-backed FeedAdapter and pages more in from the
 * server through MainActivity.fetchFeeds. onCreateView registers one receiver for both the loaded
 * and failed actions, then requests page "0". Either broadcast stops the spinner; only the loaded
 * one re-queries and swaps the adapter's cursor. Scrolling near the end calls loadOlderFeeds,
 * which passes the smallest stored post number to fetchFeeds. onDestroyView unregisters the
 * receiver and detaches the cursor.
 */
package com.evmevik.messenger.fragment;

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
import com.evmevik.messenger.adapters.EndlessRecyclerOnScrollListener;
import com.evmevik.messenger.adapters.FeedAdapter;
import com.evmevik.messenger.provider.EntryColumns;

/**
 * News-feed tab: the stored feed entries (header first, newest post next) through FeedAdapter.
 * MainActivity.fetchFeeds loads the first page on start and on pull-to-refresh, and the page
 * after the oldest stored post when the list nears its end while the server has more.
 */
public class FeedsFragment extends Fragment {

    /**
     * Sent when a page of feeds has been stored; triggers a re-query.
     */
    public static String newsFeedAction = "news_feed_loaded";
    /**
     * Sent when a fetch fails; it only stops the spinner and leaves the shown rows as they are.
     */
    public static String newsFeedFailedAction = "news_feed_failed";

    RecyclerView recyclerView;
    SwipeRefreshLayout refreshLayout;
    FeedAdapter adapter;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshLayout.setRefreshing(false);
            // A failure broadcast leaves the current cursor in place, so the list keeps the last
            // loaded entries.
            if (newsFeedAction.equals(intent.getAction())) adapter.changeCursor(queryFeeds());
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_feeds, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.feeds_recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        // The adapter gets the first cursor here; later ones arrive only through changeCursor.
        adapter = new FeedAdapter(getActivity(), queryFeeds(), this);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int currentPage) {
                // Paging only proceeds while MainActivity.feedsLoadState is exactly "1"; null or
                // any other value stops it.
                if ("1".equals(((MainActivity) getActivity()).feedsLoadState)) loadOlderFeeds();
            }
        });
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.feeds_refresh_layout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                ((MainActivity) getActivity()).fetchFeeds("0");
            }
        });
        // One filter with both actions, so a single receiver handles success and failure.
        IntentFilter filter = new IntentFilter(newsFeedAction);
        filter.addAction(newsFeedFailedAction);
        getActivity().registerReceiver(receiver, filter, ApplicationContext.BROADCAST_PERMISSION, null);
        ((MainActivity) getActivity()).fetchFeeds("0");
        return view;
    }

    @Override
    public void onDestroyView() {
        getActivity().unregisterReceiver(receiver);
        // Detaches the adapter's cursor when the view goes, so it no longer holds query results
        // for a dead view.
        adapter.changeCursor(null);
        super.onDestroyView();
    }

    /**
     * The first sort term is 1 only for feed_number 0, so DESC puts that row first; the rest
     * follow by number, highest first. For example numbers 12, 0, 15, 9 come back as 0, 15, 12, 9.
     */
    Cursor queryFeeds() {
        return getActivity().getContentResolver().query(EntryColumns.CONTENT_URI, null, null, null,
                "feed_number = 0 DESC, feed_number DESC");
    }

    /**
     * Asks for the page after the oldest stored post: the filter drops the header row (number 0),
     * so for posts 15, 12 and 9 the request is fetchFeeds("9"). With no posts MIN is NULL, isNull
     * is true and nothing is fetched.
     */
    void loadOlderFeeds() {
        Cursor c = getActivity().getContentResolver().query(EntryColumns.CONTENT_URI, new String[]{"MIN(feed_number)"},
                "feed_number > 0", null, null);
        if (c != null) {
            if (c.moveToFirst() && !c.isNull(0)) ((MainActivity) getActivity()).fetchFeeds(c.getString(0));
            c.close();
        }
    }
}
