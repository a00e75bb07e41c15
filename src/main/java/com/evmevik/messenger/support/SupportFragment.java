/*
 * Lists conversations in a RecyclerView, each joined to its user row for a display name and
 * thumbnail, and keeps one placeholder conversation row present in the table. The view is built in
 * onCreateView, the adapter in onActivityCreated, and onResume registers a broadcast receiver and
 * refreshes the cursor while onPause unregisters it, so updates only arrive while the fragment is
 * visible. Touches go through a gesture detector whose listener can call showConversationOptions,
 * which offers profile viewing and history deletion. updateEmptyView toggles the empty-state
 * layout from the adapter's item count and view type.
 */
package com.evmevik.messenger.support;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.Hala.Messenger.R;
import com.evmevik.messenger.ApplicationContext;
import com.evmevik.messenger.connectivity.ContactSyncTask;
import com.evmevik.messenger.connectivity.NetworkChecker;
import com.evmevik.messenger.provider.MessengerDatabase;
import com.evmevik.messenger.ui.ProfileActivity;
import com.evmevik.messenger.utils.AppLog;
import com.evmevik.messenger.utils.SnackbarUtils;

public class SupportFragment extends Fragment implements RecyclerView.OnItemTouchListener {
    RecyclerView mRecyclerView;
    RelativeLayout emptyViewLayout;
    FragmentManager childFragmentManager;
    MessengerDatabase databaseHelper;
    SupportAdapter conversationAdapter;
    Dialog dialog;

    private GestureDetectorCompat gestureDetector;
    public static SupportFragment newInstance(String param1) {
        SupportFragment fragment = new SupportFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public SupportFragment() {
        // Required empty public constructor
    }

    /**
     * Handles two broadcasts: a list refresh, and the end of the initial contact sync, after which
     * the placeholder row is rewritten if mismatched users exist.
     */
    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {

        @SuppressWarnings("unchecked")
        @Override
        public void onReceive(final Context context, Intent intent) {
            String intentAction = intent.getAction();
            if (intentAction.equals("update_conv_list")) {
                Handler handler = new Handler();
                // The cursor swap is posted to the main thread so it runs on the UI thread after
                // onReceive returns; it is skipped until the adapter exists.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (conversationAdapter != null) {
                            conversationAdapter.changeCursor(queryConversations());
                            updateEmptyView();
                        }
                    }
                });
            }

            if (intentAction.equals(ContactSyncTask.initCompleteAction)) {
                if (MessengerDatabase.hasMismatchedUsers()) {
                    syncChatContact();
                }
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    @Override
    public void onPause() {
        // Pairs with the registration in onResume; registering and unregistering in these two
        // callbacks keeps each registration matched by exactly one removal.
        if (updateReceiver != null) {
            SupportFragment.this.getActivity().unregisterReceiver(updateReceiver);
        }
        super.onPause();
    }
    @Override
    public void onResume() {
        IntentFilter i = new IntentFilter();
        i.addAction("update_conv_list");
        i.addAction(ContactSyncTask.initCompleteAction);
        // Only senders holding ApplicationContext.BROADCAST_PERMISSION can deliver these actions.
        SupportFragment.this.getActivity().registerReceiver(updateReceiver, i, ApplicationContext.BROADCAST_PERMISSION, null);
        super.onResume();
        // Re-queries on every resume so changes made while paused show up; updateEmptyView relies
        // on the adapter that onActivityCreated created before this point.
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (conversationAdapter != null) {
                    conversationAdapter.changeCursor(queryConversations());
                }
                updateEmptyView();
            }
        });
    }

    /**
     * Used as the id and most text columns of the placeholder conversation row that
     * syncChatContact keeps in the table.
     */
    String placeholderId = "-123456789";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The adapter is created here, after onCreateView, because the RecyclerView field is only
        // assigned during view creation.
        conversationAdapter = new SupportAdapter(getActivity(), queryConversations());
        mRecyclerView.setAdapter(conversationAdapter);
        updateEmptyView();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The helper must be assigned before syncChatContact, which uses it and only touches the
        // database, so it can run before the view exists.
        databaseHelper = MessengerDatabase.getInstance();
        // insert or update the placeholder conversation row
        if(MessengerDatabase.hasMismatchedUsers())
            syncChatContact();
        View view = inflater.inflate(R.layout.fragment_support, container, false);
        childFragmentManager = SupportFragment.this.getChildFragmentManager();
        mRecyclerView = (RecyclerView) view.findViewById(R.id.support_recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The detector receives every touch through onInterceptTouchEvent below.
        gestureDetector = new GestureDetectorCompat(getActivity(), new SupportGestureListener(this));
        mRecyclerView.addOnItemTouchListener(this);

        emptyViewLayout = (RelativeLayout) view.findViewById(R.id.empty_view_layout);
        return view;
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
        // Returning false lets the RecyclerView keep handling scrolls and clicks while the
        // detector only observes the events.
        gestureDetector.onTouchEvent(motionEvent);
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {

    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean b) {

    }

    Cursor queryConversations() {
        // The LEFT JOIN keeps conversations without a matching user row, newest first.
        // CONTACT_NAME takes user_name when non-empty, else user_fullname when not null, else
        // conversation_name; a NULL user_name makes the first test false, so a missing user falls
        // through to conversation_name. CONTACT_THUMB is the user image or '0' when none exists.
        return MessengerDatabase.database.rawQuery("SELECT C._id " +
                ",C.conversation_id " +
                ",C.conversation_name " +
                ",C.conversation_image_url " +
                ",C.conversation_status " +
                ",C.conversation_mo " +
                ",C.conversation_voice_server " +
                ",C.conversation_server " +
                ",C.conversation_chat " +
                ",C.conversation_time " +
                ",C.conversation_nrc " +
                ",C.conversation_type " +
                ",U.user_name " +
                ",U.user_fullname " +
                ",U.image " +
                ",CASE WHEN U.user_name  <> ''  THEN U.user_name ELSE CASE WHEN U.user_fullname NOT NULL  THEN U.user_fullname  ELSE C.conversation_name  END END AS CONTACT_NAME " +
                ",CASE WHEN U.image NOT NULL  THEN U.image ELSE '0' END AS CONTACT_THUMB " +
                "FROM tbl_conversations AS C " +
                " LEFT JOIN users AS U " +
                " ON C.conversation_id = U.user_id ORDER BY conversation_time DESC", null);

    }

    /**
     * Upserts the placeholder conversation: it looks up the row by placeholderId, updates it when
     * found and inserts it otherwise, closing the lookup cursor in either case.
     */
    void syncChatContact() {
        Cursor existing = null;
        try {
            existing = databaseHelper.queryConversationRow(placeholderId);
            // moveToNext on a fresh cursor moves to the first row, so this is true exactly when
            // the placeholder already exists.
            if (existing.moveToNext()) {
                // Values at result positions 4, 5, 11, 12 and 13 are copied from the stored row so
                // those columns keep their current contents, while the rest are reset to the fixed
                // placeholder values.
                databaseHelper.updateConversation(existing.getLong(0),
                        placeholderId,
                        placeholderId,
                        placeholderId,
                        existing.getString(4),
                        existing.getString(5),
                        placeholderId,
                        "4433943478287",
                        "0",
                        "chat_contact",
                        placeholderId,
                        existing.getString(11),
                        existing.getString(12),
                        existing.getString(13));
            } else {
                // First-time insert fills every identifying column with placeholderId and sets the
                // remaining fields to fixed values.
                databaseHelper.insertConversation(placeholderId,
                        placeholderId,
                        placeholderId,
                        placeholderId,
                        placeholderId,
                        placeholderId,
                        "4433943478287",
                        "0",
                        "chat_contact",
                        placeholderId,
                        "voipserver", "", "0");
            }
        } finally {
            // The null check covers a lookup that throws before a cursor is assigned.
            if (existing != null) {
                existing.close();
            }
        }
    }

    void showConversationOptions(final int position) {
        try {
            final Cursor cursor = conversationAdapter.getCursor();
            // Acts only when the tapped position still exists in the current cursor; an
            // out-of-range position shows no dialog.
            if (cursor.moveToPosition(position)) {
                final String conversationId = cursor.getString(cursor.getColumnIndex("conversation_id"));
                final String[] items = new String[]{this.getResources().getString(R.string.View_Profile),
                        this.getResources().getString(R.string.Delete_Conversation),
                        this.getResources().getString(R.string.Delete_All_Conversations)};
                AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    @SuppressLint("NewApi")
                    public void onClick(DialogInterface dialog, int item) {
                        // Closes the stored dialog field, which points at this menu because it is
                        // assigned before show is called.
                        SupportFragment.this.dialog.dismiss();
                        switch (item) {
                            case 0:
                                NetworkChecker networkChecker = new NetworkChecker(getContext());
                                // Opening a profile needs a connection; without one an error
                                // snackbar is shown and nothing is started.
                                if (networkChecker.isConnected()) {
                                    Intent u = new Intent(SupportFragment.this.getActivity(), ProfileActivity.class);
                                    u.putExtra(ProfileActivity.EXTRA_TYPE_USER,
                                            ProfileActivity.TYPE_OTHER_USER);
                                    u.putExtra(ProfileActivity.EXTRA_USER_ID, conversationId);
                                    u.putExtra(ProfileActivity.EXTRA_USER,
                                            MessengerDatabase.getInstance().getUserById(conversationId));
                                    SupportFragment.this.getActivity().startActivity(u);
                                } else {
                                    SnackbarUtils.showErrorSnackbar(getActivity(), getActivity().getString(R.string.no_connection));
                                }
                                break;

                            case 1:
                                try {
                                    // Below API 11, execute is used; from API 11 on, execute runs
                                    // tasks one at a time, so the thread pool executor lets this
                                    // deletion run alongside other AsyncTasks.
                                    if (android.os.Build.VERSION.SDK_INT < 11) {
                                        // Mode 0 with the selected conversation id and its list
                                        // position; the delete-all option below passes mode 1 with
                                        // fixed "1" and 1 instead.
                                        new ClearHistoryTask(SupportFragment.this, 0,
                                                conversationId, position).execute();
                                    } else {
                                        new ClearHistoryTask(SupportFragment.this, 0,
                                                conversationId, position)
                                                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                    }

                                } catch (Exception e) {
                                    String s = e.getMessage();
                                }
                                break;

                            case 2:
                                try {
                                    if (android.os.Build.VERSION.SDK_INT < 11) {
                                        new ClearHistoryTask(SupportFragment.this, 1,
                                                "1", 1).execute();
                                    } else {
                                        new ClearHistoryTask(SupportFragment.this, 1,
                                                "1", 1)
                                                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                    }
                                } catch (Exception ex) {

                                }
                                break;
                        }
                    }
                });
                dialog = builder.create();
                dialog.setCanceledOnTouchOutside(true);
                dialog.show();
            }
        } catch (Exception ex) {

        }
    }

    void updateEmptyView() {
        AppLog.debug("conv count :: " + conversationAdapter.getCursor().getCount());
        // More than one row always hides the empty layout; with exactly one row, a row of view
        // type 2 still counts as empty and keeps it visible; zero rows show it. E.g. two
        // conversations hide it, while a single row of type 2 leaves it shown.
        if (conversationAdapter.getItemCount() > 1) {
            emptyViewLayout.setVisibility(View.GONE);
        } else if (conversationAdapter.getItemCount() == 1) {
            if (conversationAdapter.getItemViewType(0) == 2) {
                emptyViewLayout.setVisibility(View.VISIBLE);
            } else {
                emptyViewLayout.setVisibility(View.GONE);
            }
        } else {
            emptyViewLayout.setVisibility(View.VISIBLE);
        }
    }
}
