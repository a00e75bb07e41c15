/*
 * Shows every row of the conversations table as a tappable list inside the forward screen's pager
 * and reports the chosen conversation back to the host activity. newInstance stores the activity
 * reference, and onActivityCreated falls back to the host activity when that reference is missing,
 * which happens when the system recreates the fragment through its empty constructor. A tap reads
 * the conversation's columns from the adapter's cursor and passes them to showForwardDialog.
 */
package com.evmevik.messenger.support;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.Hala.Messenger.R;
import com.evmevik.messenger.provider.MessengerDatabase;

public class FragmentRecentChats extends ListFragment {

    ForwardActivity forwardActivity;
    ConversationCursorAdapter adapter;

    @Override
    public void onActivityCreated(Bundle bundle){
        super.onActivityCreated(bundle);
        // Fragments recreated by the system skip newInstance, so the reference is taken from the
        // host when it is a ForwardActivity.
        if (forwardActivity == null && getActivity() instanceof ForwardActivity) {
            forwardActivity = (ForwardActivity) getActivity();
        }
        Handler handler = new Handler();
        // Building the adapter is posted to the main thread's queue, so the query and
        // setListAdapter run after the current lifecycle callback returns.
        handler.post(new Runnable() {
            @Override
            public void run() {
                adapter= new ConversationCursorAdapter(getActivity(),
                        queryConversations(),
                        true);
                setListAdapter(adapter);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_forward, container, false);
    }

    public static FragmentRecentChats newInstance( ForwardActivity forwardActivity) {
        FragmentRecentChats fragment = new FragmentRecentChats();
        fragment.forwardActivity = forwardActivity;
        return fragment;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        // The adapter returns its cursor moved to the tapped row, so the column reads below come
        // from that conversation.
        final Cursor cursor = (Cursor) adapter.getItem(position);
        // An empty title means the dialog shows no title, and the constant "appid" fills the app
        // id argument.
        forwardActivity.showForwardDialog(forwardActivity, "", cursor.getString(cursor.getColumnIndex("conversation_id")),
                cursor.getString(cursor.getColumnIndex("conversation_name")),
                cursor.getString(cursor.getColumnIndex("conversation_image_url")),
                "appid",
                cursor.getString(cursor.getColumnIndex("conversation_mo")),
                cursor.getString(cursor.getColumnIndex("conversation_server")),
                cursor.getString(cursor.getColumnIndex("conversation_voice_server")));

    }

    Cursor queryConversations() {
        // SELECT * with no ORDER BY, so list order is whatever SQLite returns; the column names
        // read on click must exist in this table.
        return MessengerDatabase.database.rawQuery("SELECT * FROM tbl_conversations", null);

    }

}
