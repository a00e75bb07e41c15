/*
 * Shows the user's favorite contacts, read from the local users content provider, in a sorted
 * RecyclerView, and keeps that list in step with the server. A swipe refresh or an update
 * broadcast calls checkPermissionAndLoad, which runs ContactsDbUpdateTask once READ_CONTACTS is
 * granted. uploadFavorites sends an encrypted sync request and, on a success status, passes the
 * returned favorites to syncContactsToDatabase before the list is rebuilt. The contacts list is
 * shared with each adapter built over it, and every reload clears it, refills it through
 * loadContacts and sets a fresh adapter. onCreateView must run before anything is posted to the
 * handler, and the receiver lives between onResume and onPause.
 */
package com.evmevik.messenger.support;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.OperationApplicationException;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.Hala.Messenger.R;
import com.google.gson.Gson;
import com.evmevik.messenger.ApplicationContext;
import com.evmevik.messenger.adapters.ContactsAdapter;
import com.evmevik.messenger.callwebrtc.CallService;
import com.evmevik.messenger.connectivity.ApiHelper;
import com.evmevik.messenger.connectivity.ContactSyncTask;
import com.evmevik.messenger.connectivity.MyApiEndpointInterface;
import com.evmevik.messenger.model.AccountConfig;
import com.evmevik.messenger.model.Contact;
import com.evmevik.messenger.model.ContactSyncRequest;
import com.evmevik.messenger.model.FavoritesResponse;
import com.evmevik.messenger.model.UserModel;
import com.evmevik.messenger.provider.MessengerDatabase;
import com.evmevik.messenger.provider.UserColumns;
import com.evmevik.messenger.utils.AesCrypto;
import com.evmevik.messenger.utils.AppLog;
import com.evmevik.messenger.utils.AppUtils;
import com.evmevik.messenger.utils.SnackbarUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Registers itself as an item touch listener only to pass RecyclerView touches to the gesture
 * detector, without consuming them.
 */
public class ContactsListFragment extends android.support.v4.app.Fragment implements RecyclerView.OnItemTouchListener {

    /**
     * Action a sender uses to ask this fragment to re-check the permission and rerun the contacts
     * update task; it must match the filter built in onResume.
     */
    public static String ACTION_UPDATE_CONTACT_LIST="update-contact-list";
    RecyclerView recyclerView;
    ContactsAdapter adapter;
    /**
     * Backing list handed to every ContactsAdapter; loadContacts only appends to it, so each
     * reload path clears it first.
     */
    List<UserModel> contacts = new ArrayList<UserModel>();
    SwipeRefreshLayout swipeRefreshLayout;
    Handler handler;
    private GestureDetectorCompat gestureDetector;
    RelativeLayout emptyViewLayout;
    ProgressBar progressBar;
    MyApiEndpointInterface apiService;
    /**
     * Holds the most recently enqueued favorites refresh call.
     */
    Call<String> refreshCall;

    public ContactsListFragment() {
    }

    public static ContactsListFragment newInstance() {
        ContactsListFragment fragment = new ContactsListFragment();

        return fragment;
    }


    /**
     * Both actions are handled by posting to the handler, so the work runs on the thread that
     * created it in onCreateView.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        public void onReceive (Context context, Intent intent) {
            String action = intent.getAction();

            if (ACTION_UPDATE_CONTACT_LIST.equals(action)) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        checkPermissionAndLoad();
                    }
                });
            }

            if (action.equals(ContactSyncTask.initCompleteAction)) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Cleared first because loadContacts appends; without this each broadcast
                        // would duplicate every favorite.
                        contacts.clear();
                        loadContacts();
                        // A new adapter over the same list replaces the old one, which also
                        // refreshes the view without a notify call.
                        adapter = new ContactsAdapter(getActivity(), contacts);
                        recyclerView.setAdapter(adapter);
                        updateEmptyView();
                    }
                });
            }
        }
    };




    @Override
    public void onActivityCreated (Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Posted to the handler created in onCreateView, which runs before onActivityCreated, so
        // the handler is already set; the first load waits until the current main-thread work
        // finishes.
        handler.post(new Runnable() {
            @Override
            public void run() {
                loadContacts();
                adapter = new ContactsAdapter(getActivity(),contacts);
                recyclerView.setAdapter(adapter);
                updateEmptyView();
            }
        });
        getActivity().startService(new Intent(getActivity(), CallService.class));

        // The endpoint is created here, so uploadFavorites has a usable apiService only after this
        // lifecycle step.
        apiService = ApiHelper.createApiEndpoint();

    }


    @Override
    public void onPause () {
        // unregisterReceiver throws when the receiver is not registered, so that failure is
        // ignored.
        try {
            getActivity().unregisterReceiver(receiver);
        } catch(Exception e) {
            // ignore
        }
        super.onPause();
    }

    @Override
    public void onResume () {
        // Registered on every resume. The matching unregister happens in onPause.
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_UPDATE_CONTACT_LIST);
        filter.addAction(ContactSyncTask.initCompleteAction);
        // Passing BROADCAST_PERMISSION means only broadcasts from senders holding that permission
        // reach this receiver.
        getActivity().registerReceiver(receiver, filter, ApplicationContext.BROADCAST_PERMISSION, null);
        super.onResume();
    }


    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        View view = inflater.inflate(R.layout.fragment_contacts, container, false);

        // Created on the main thread, so every Runnable posted from the receiver, the refresh
        // listener or the network callback touches views on that thread.
        handler = new Handler();
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.contacts_refresh_layout);
        recyclerView = (RecyclerView) view.findViewById(R.id.contacts_recyclerView);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());

        recyclerView.setLayoutManager(layoutManager);
        // First adapter shows whatever the contacts list holds now; the load posted in
        // onActivityCreated replaces it.
        adapter = new ContactsAdapter(getActivity(), contacts);
        recyclerView.setAdapter(adapter);

        emptyViewLayout = (RelativeLayout) view.findViewById(R.id.empty_view_layout);
        progressBar = (ProgressBar) view.findViewById(R.id.contacts_progress_bar);

        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.colorAccent, R.color.colorPrimaryDark);

        // The refresh spinner is turned off only in the uploadFavorites callbacks, so it keeps
        // spinning until one of those runs.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Toast.makeText(getActivity(), getString(R.string.Refreshing_contacts), Toast.LENGTH_LONG).show();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        checkPermissionAndLoad();
                        AppLog.info("mSwipeRefreshLayout onRefresh");
                    }
                });
            }
        });
        // The listener receives this fragment, and it is fed only through onInterceptTouchEvent
        // below.
        gestureDetector = new GestureDetectorCompat(getActivity(), new ContactsGestureListener(this));
        recyclerView.addOnItemTouchListener(this);

        return view;
    }



    /**
     * With zero contacts the empty layout is shown; with one or more it is removed from layout
     * entirely.
     */
    void updateEmptyView() {
        if(contacts.size() > 0)  {
            emptyViewLayout.setVisibility(View.GONE);
        } else {
            emptyViewLayout.setVisibility(View.VISIBLE);
        }
    }



    /**
     * Reads every row with user_isfavorite = 1, converts each through
     * MessengerDatabase.userFromCursor, appends it to contacts and sorts the whole list; it needs
     * an attached activity because it calls getActivity().
     */
    final void loadContacts () {
        Uri uri = UserColumns.CONTENT_URI;
        Cursor cursor = null;


        try {

            cursor = getActivity().getContentResolver().query(uri, null, "user_isfavorite = 1", null, null);
            // If the provider returns a null cursor this throws, but the finally block still runs
            // and its null check skips close.
            while (cursor.moveToNext()) {
                contacts.add(MessengerDatabase.userFromCursor(cursor));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        //sort list by name
        Collections.sort(contacts, new Comparator() {
            public int compare(Object object1, Object object2) {
                UserModel user1 = (UserModel)object1;
                UserModel user2 = (UserModel)object2;
                return compareByName(user1, user2);
            }
            public int compareByName(UserModel user1, UserModel user2) {
                // Case is ignored, so "bob" sorts before "Carol"; names equal ignoring case keep
                // their load order because Collections.sort is stable.
                return user1.getName().compareToIgnoreCase(user2.getName());
            }
        });

    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
        // Returning false leaves every event to the RecyclerView and its children, so scrolling
        // and item clicks still work while the detector observes.
        gestureDetector.onTouchEvent(motionEvent);
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {

    }

    /**
     * From API 23 READ_CONTACTS is a runtime permission and is checked each time; below that it
     * was granted at install, so the task runs directly.
     */
    void checkPermissionAndLoad() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (getActivity().checkSelfPermission(Manifest.permission.READ_CONTACTS)
                    == PackageManager.PERMISSION_GRANTED) {
                new ContactsDbUpdateTask(this).execute();
            } else {
                // Should we show an explanation?
                if (shouldShowRequestPermissionRationale(
                        Manifest.permission.READ_CONTACTS)) {
                    // Explain to the user why we need to read the contacts.
                    SnackbarUtils.showLongSnackbar(getActivity(), getResources().getString(R.string.permission_contact));

                }
                // Request code 1 is the only case onRequestPermissionsResult handles.
                requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, 1);
            }
        } else {
            new ContactsDbUpdateTask(this).execute();
        }
    }

    @Override
    public  void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)  {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1: {

                //If request is cancelled, the result arrays are empty.
                if (grantResults.length == 0) {
                    return;
                }
                // Only the first result is read because exactly one permission was requested with
                // code 1.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    new ContactsDbUpdateTask(this).execute();

                } else {
                    // On denial the check runs again only while Android still allows the
                    // rationale, and then requests the permission again.
                    if (shouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS)) {
                        checkPermissionAndLoad();
                    }
                    // The snackbar is shown on every denial, whether or not the request is
                    // repeated.
                    SnackbarUtils.showLongSnackbar(getActivity(), getResources().getString(R.string.permission_contact));
                }
                return;
            }

        }
    }


    /**
     * The parameters of uploadFavorites share these names, so inside that method they refer to the
     * arguments.
     */
    ArrayList<Contact> matches = new ArrayList<Contact>();
    ArrayList<Contact> discovers = new ArrayList<Contact>();
    ArrayList<Contact> blocks = new ArrayList<Contact>();
    /**
     * Sends matches as new contacts, discovers as updated contacts and blocks as deleted contacts
     * for the stored profile id, encrypted with the session key from preferences; the response is
     * decrypted with the same key.
     */
    public void uploadFavorites(ArrayList<Contact> matches,ArrayList<Contact> discovers, ArrayList<Contact> blocks){
        ContactSyncRequest request=new ContactSyncRequest();

        AccountConfig profile= (AccountConfig) AppUtils.getPrefObject (
                "myProfile", getActivity(), AccountConfig.class);
        // Without a stored profile there is no user id, so the request is abandoned and the
        // refresh spinner is left unchanged.
        if(profile==null){
            SnackbarUtils.showErrorSnackbar(
                    getActivity(),
                    "Profile Id not Available");
            return;
        }

        request.setUserId(profile.getIdUser());
        String countryCode=AppUtils.getPrefString(
                getActivity(), "country_key_code");


        request.setCountryCode(countryCode);
        request.setDeletedContacts(blocks);
        request.setUpdatedContacts(discovers);
        request.setNewContacts(matches);

        final String sessionKey= AppUtils.getPrefString(
                ApplicationContext.getContext(),
                "key_enc_dec");


        final Gson gson=new Gson();
        String jsonRequest= gson.toJson(request).toString();
        // Quotes are stripped from the JSON before encryption, and the response body gets the same
        // treatment before decryption.
        jsonRequest=AppUtils.stripQuotes(jsonRequest);
        String encryptedRequest= null;
        try {
            // If encryption or call creation throws, the outer catch only prints it, so no request
            // is sent and neither callback runs.
            encryptedRequest = AesCrypto.encrypt(sessionKey,jsonRequest);

            refreshCall=apiService.RefreshFavorite(encryptedRequest);

            refreshCall.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call,
                                       Response<String> response) {
                    // Only status 200 counts as success; any other code, including other 2xx
                    // codes, shows the generic error snackbar.
                    if (response.code() == 200) {
                        String body = response.body();
                        FavoritesResponse myresponse=null;
                        try {
                            body = AppUtils.stripQuotes(body);
                            String decripted = null;

                            decripted = AesCrypto.decrypt(sessionKey, body);

                            myresponse=gson.fromJson(decripted,FavoritesResponse.class);
                            // A status code of "0" means success; any other code goes to
                            // ApiHelper.handleErrorCode, and the local database is left untouched.
                            if (myresponse.getStatusCode().getCode().equals("0")) {
                                //now sync list with db
                                syncContactsToDatabase(myresponse.getFavorites());
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        contacts.clear();
                                        loadContacts();
                                        adapter = new ContactsAdapter(getActivity(),contacts);
                                        recyclerView.setAdapter(adapter);
                                        updateEmptyView();

                                    }
                                });
                            }  else{
                                ApiHelper.handleErrorCode(getActivity(), myresponse.getStatusCode());
                            }
                        } catch (Exception e) {
                            // Decryption, parsing or database errors land here and are only
                            // printed; the spinner is still stopped below.
                            e.printStackTrace();
                        }

                    } else {
                        SnackbarUtils.showErrorSnackbar(getActivity(), getResources().getString(R.string.error_occured));
                    }
                    swipeRefreshLayout.setRefreshing(false);
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    SnackbarUtils.showErrorSnackbar(getActivity(), getResources().getString(R.string.internet_cnx_error));
                    swipeRefreshLayout.setRefreshing(false);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Reconciles local rows with the server's favorites in one batch. Incoming users with an
     * existing row are updated and marked favorite, rows not sent that belong to no other list are
     * deleted, the others only lose the favorite flag, and unseen users are inserted. Example:
     * incoming ids 5 and 7, local favorite rows 5, 9 (favorite only) and 11 (also blocked) give an
     * update of 5, a delete of 9, user_isfavorite reset on 11 and an insert of 7.
     */
    public void syncContactsToDatabase(List<UserModel> contacts) {
        // Build a HashMap of incoming users by id
        Uri uri = UserColumns.CONTENT_URI;
        ArrayList<ContentProviderOperation> batch = new ArrayList<>();


        // Rows in any of the four lists are read so that a dropped favorite that is still a match,
        // discover or block can be kept.
        Cursor cursor = getActivity().getContentResolver().query(uri, null,
                "user_isfavorite = 1 OR user_ismatch = 1 OR user_isdiscover = 1 OR user_isblocked = 1", null, null);

        HashMap<String,UserModel> userMap = new HashMap<>();
        for (UserModel ep : contacts) {
            // Keys are decimal strings to compare with user_id read as a string from the cursor;
            // if two incoming users share an id, the later one wins.
            userMap.put(Integer.toString(ep.getUserId()), ep);
        }

        while (cursor.moveToNext()) {
            String userId = cursor.getString(cursor.getColumnIndex("user_id"));
            UserModel match = userMap.get(userId);
            int rowId = cursor.getInt(cursor.getColumnIndex("_id"));
            if (match != null) {
                // Update existing record
                Uri ruri = UserColumns.CONTENT_URI.buildUpon().appendPath(Integer.toString(rowId)).build();
                ContentProviderOperation ops = ContentProviderOperation.newUpdate(ruri)
                        .withValue("user_firstname", match.getFirstName())
                        .withValue("user_lastname", match.getLastName())
                        .withValue("user_fullname", match.getFullName())
                        .withValue("user_name", match.getName())
                        .withValue("user_msisdn", match.getMsisdn())
                        .withValue("user_birthdate", match.getDateOfBirth())
                        .withValue("user_maritalstatus", match.getMaritalStatusId())
                        .withValue("user_gender", match.getGender())
                        .withValue("image", match.getImage())
                        .withValue("country_code", match.getCountryCode())
                        .withValue("xmpp_domain", match.getXmppDomain())
                        .withValue("xmpp_port", match.getXmppPort())
                        .withValue("user_isliked", match.getLiked())
                        .withValue("user_islikeyou", match.getLikedYou())

                        .withValue("user_isblocked", match.getBlocked())
                                // incoming contacts are stored as favorites
                        .withValue("user_isfavorite", 1)

                        .build();
                batch.add(ops);
                // Remove from map
                userMap.remove(Integer.toString(match.getUserId()));
            } else {
                int is_blocked = cursor.getInt(cursor.getColumnIndex("user_isblocked"));
                int is_discovered = cursor.getInt(cursor.getColumnIndex("user_isdiscover"));
                int is_match = cursor.getInt(cursor.getColumnIndex("user_ismatch"));
                // records that still belong to another list are kept
                if(is_blocked==0 && is_discovered==0 && is_match==0){
                    // DELETE record
                    Uri ruri = UserColumns.CONTENT_URI.buildUpon().appendPath(Integer.toString(rowId)).build();
                    ContentProviderOperation ops = ContentProviderOperation.newDelete(ruri).build();
                    batch.add(ops);
                }else{
                    Uri ruri = UserColumns.CONTENT_URI.buildUpon().appendPath(Integer.toString(rowId)).build();
                    ContentProviderOperation ops = ContentProviderOperation.newUpdate(ruri)
                        // reset to 0
                        .withValue("user_isfavorite", 0).build();
                    batch.add(ops);
                }

            }
        }
        // Closed before the batch is applied, so the rows are no longer read while they are
        // changed.
        cursor.close();

        // Insert new records
        for (UserModel ep : userMap.values()) {
            ContentProviderOperation ops = ContentProviderOperation.newInsert(UserColumns.CONTENT_URI)
                    .withValue("user_id", ep.getUserId())
                    .withValue("user_firstname", ep.getFirstName())
                    .withValue("user_lastname", ep.getLastName())
                    .withValue("user_fullname", ep.getFullName())
                    .withValue("user_name", ep.getName())
                    .withValue("user_msisdn", ep.getMsisdn())
                    .withValue("user_birthdate", ep.getDateOfBirth())
                    .withValue("user_maritalstatus", ep.getMaritalStatusId())
                    .withValue("user_gender", ep.getGender())
                    .withValue("image", ep.getImage())
                    .withValue("country_code", ep.getCountryCode())
                    .withValue("xmpp_domain", ep.getXmppDomain())
                    .withValue("xmpp_port", ep.getXmppPort())
                    .withValue("user_isliked", ep.getLiked())
                    .withValue("user_islikeyou", ep.getLikedYou())

                    .withValue("user_isblocked", ep.getBlocked())
                            // incoming contacts are stored as favorites
                    .withValue("user_isfavorite", 1)
                    .build();
            batch.add(ops);
        }

        try{
            // The authority string must name the provider behind UserColumns.CONTENT_URI; if the
            // batch throws, the exception is only printed and notifyChange is skipped.
            getActivity().getContentResolver().applyBatch("com.evmevik.messenger", batch);

            // Notifies observers registered on the users URI; the fragment's own list is rebuilt
            // separately by the Runnable that uploadFavorites posts.
            getActivity().getContentResolver().notifyChange(
                    UserColumns.CONTENT_URI, // URI where data was modified
                    null,                           // No local observer
                    false);                         // IMPORTANT: Do not sync to networks
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        }

    }



}
