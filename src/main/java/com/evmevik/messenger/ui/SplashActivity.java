/*
 * Runs the launch flow. Once READ_CONTACTS is granted, or the platform predates runtime
 * permissions, a ContactSyncTask refreshes local contacts and calls submitInitialization with
 * three contact lists. That method sends the lists, device and location data and the cached
 * discovery queue as one encrypted Gson payload. On reply status code 0 it saves the profile
 * parts, reconciles the users table with the returned discovery queue, matches and favorites, then
 * opens MainActivity, ChatActivity or EditProfileActivity. Most failures show a retry layout whose
 * button resubmits the same lists.
 */
package com.evmevik.messenger.ui;

import android.Manifest;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.Hala.Messenger.R;
import com.google.gson.Gson;
import com.evmevik.messenger.ApplicationContext;
import com.evmevik.messenger.BaseActivity;
import com.evmevik.messenger.MainActivity;
import com.evmevik.messenger.chat.ChatActivity;
import com.evmevik.messenger.connectivity.ApiHelper;
import com.evmevik.messenger.connectivity.MyApiEndpointInterface;
import com.evmevik.messenger.model.Contact;
import com.evmevik.messenger.model.SyncRequest;
import com.evmevik.messenger.model.UserDataResponse;
import com.evmevik.messenger.model.UserLike;
import com.evmevik.messenger.model.UserModel;
import com.evmevik.messenger.provider.MessengerDatabase;
import com.evmevik.messenger.provider.UserColumns;
import com.evmevik.messenger.utils.AesCrypto;
import com.evmevik.messenger.utils.AppUtils;
import com.evmevik.messenger.utils.LocationUtils;
import com.evmevik.messenger.utils.SnackbarUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SplashActivity extends BaseActivity {

    /**
     * Holds the queue cached by an earlier run under discovery_list. getDiscoveryList swaps a null
     * value for an empty list before it is sent.
     */
    List<UserLike> discoveryList;

    public static String FLAG_TRUE = "1";
    public static String FLAG_FALSE = "0";
    /**
     * Created in onCreate. Each sync method builds its own local list with this name, so their
     * batches never touch this field.
     */
    ArrayList< ContentProviderOperation > pendingOperations;

    /**
     * Taken from the application context in onCreate. The sync methods call getContentResolver()
     * on the activity instead.
     */
    ContentResolver mContentResolver;

    MyApiEndpointInterface apiService;

    /**
     * ContactSyncTask assigns these from its background thread before onPostExecute runs. If the
     * task throws before assigning one, the empty list it started with is what gets submitted.
     */
    ArrayList<Contact> recentMatches = new ArrayList<>();
    ArrayList<Contact> discoverUsers = new ArrayList<>();
    ArrayList<Contact> favoriteUsers = new ArrayList<>();

    /**
     * Holds the most recently enqueued initialization request. Each call to submitInitialization
     * replaces it.
     */
    Call<String> initCall;
    /**
     * Read from the launch intent in onCreate and forwarded unchanged to MainActivity. isMatchLike
     * stays 0 when the extra is absent.
     */
    public String userIdFromPush;
    public int isMatchLike;
    Button retryButton;
    RelativeLayout retryLayout;
    /**
     * Null when the launch intent carried no extras, which sends the user down the plain
     * MainActivity branch after a successful reply.
     */
    Bundle extras;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        Intent intent = getIntent();
        extras = getIntent().getExtras();
        // getIntExtra falls back to 0 and getStringExtra to null when the extra is missing. Any
        // exception here is only printed, and the screen carries on.
        try {
            isMatchLike = intent.getIntExtra("is_match_like", 0);
            userIdFromPush = intent.getStringExtra("user_id_from_push");
        } catch (Exception e) {
            e.printStackTrace();
        }

        pendingOperations = new ArrayList<>();
        mContentResolver = ApplicationContext.getContext().getContentResolver();
        apiService = ApiHelper.createApiEndpoint();

        // This is the same key that a successful reply overwrites with an empty list, so it
        // normally holds only a queue that has not yet reached the server.
        discoveryList = UserLike.loadCached("discovery_list", SplashActivity.this);

        retryLayout = (RelativeLayout)findViewById(R.id.retry_layout);
        retryButton = (Button)findViewById(R.id.retry_mbutton);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                retryLayout.setVisibility(View.GONE);
                // Resubmits the lists from the last ContactSyncTask run. The contact sync and the
                // permission check are not run again.
                submitInitialization(recentMatches, discoverUsers, favoriteUsers);
            }
        });


        // Starts the chain. Nothing is sent to the server until this permission path launches
        // ContactSyncTask.
        checkContactPermission();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, final String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 1 is the code passed to requestPermissions in checkContactPermission.
        switch (requestCode) {
            case 1: {
                // Only a grant moves on to the contact sync. A denial asks again unless the user
                // chose not to be asked again, so the screen waits here until READ_CONTACTS is granted.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission was granted
                    new ContactSyncTask(SplashActivity.this).execute();
                } else {
                    // permission denied, ask again unless the user chose not to be asked again
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                            && shouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS)) {
                        checkContactPermission();
                    }
                    // The snackbar appears on every denial, whether or not the permission was
                    // requested again just above.
                    SnackbarUtils.showLongSnackbar(SplashActivity.this, getResources().getString(R.string.permission_contact));
                }
                return;
            }
        }
    }

    /**
     * Below Android M, permissions are granted at install, so the task starts at once. From M on,
     * a missing grant triggers a request answered in onRequestPermissionsResult, preceded by the
     * explanation snackbar when the platform suggests a rationale.
     */
    void checkContactPermission(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                if (shouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS)) {
                    SnackbarUtils.showLongSnackbar(SplashActivity.this, getResources().getString(R.string.permission_contact));
                }
                requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, 1);
            } else {
                new ContactSyncTask(SplashActivity.this).execute();
            }
        }else{
            new ContactSyncTask(SplashActivity.this).execute();
        }
    }


    /**
     * Replaces a null cache with an empty list. submitInitialization calls this before enqueueing,
     * so discoveryList is non-null by the time the response handler clears it.
     */
    public List<UserLike> getDiscoveryList(){
        if(discoveryList == null){
            discoveryList = new ArrayList<>();
        }
        return discoveryList;
    }

    /**
     * Returns "0" when the stored user_date equals AppUtils.getCurrentDate, and "1" otherwise,
     * including when nothing is stored. Example: a date stored yesterday gives "1", so the request
     * asks for users and the reply is fed to syncDiscover.
     */
    public String getDateFlag(){
        String date = AppUtils.getPrefString(this, "user_date");
        return date != null && date.equals(AppUtils.getCurrentDate(this)) ? "0" : "1";
    }

    /**
     * Both callers pass recentMatches, discoverUsers and favoriteUsers in that order. The payload
     * is built on the calling thread, and navigation is decided later in the callback.
     */
    public void submitInitialization(ArrayList<Contact> newContacts, ArrayList<Contact> updatedContacts, ArrayList<Contact> deletedContacts){


        // Index 0 is sent as latitude and index 1 as longitude, each as Double.toString text.
        double[] latlong = LocationUtils.getLastKnownLatLng(SplashActivity.this);
        SyncRequest syncRequest = new SyncRequest();
        syncRequest.setUserId(AppUtils.getPrefString(SplashActivity.this, "user_id"));
        syncRequest.setMcc(AppUtils.getSimMcc(SplashActivity.this));
        syncRequest.setMnc(AppUtils.getSimMnc(SplashActivity.this));
        syncRequest.setAppId("1");
        syncRequest.setImsi(AppUtils.getImsi(SplashActivity.this));
        syncRequest.setLatitude(Double.toString(latlong[0]));
        syncRequest.setLongitude(Double.toString(latlong[1]));
        syncRequest.setDeviceModel(AppUtils.getDeviceName());
        syncRequest.setPushId(AppUtils.getPrefString(getApplicationContext(), "gcm_token"));
        // The same date check runs again in the response handler to decide whether syncDiscover
        // runs.
        syncRequest.setIsGetUsers(getDateFlag());
        syncRequest.setCountryCode(AppUtils.getPrefString(this, "country_key_code"));
        syncRequest.setDeletedContacts(deletedContacts);
        syncRequest.setUpdatedContacts(updatedContacts);
        syncRequest.setNewContacts(newContacts);
        // Calling the getter here also makes discoveryList non-null for the clear() in onResponse.
        syncRequest.setDiscoveryQueue(getDiscoveryList());

        // One key both encrypts the request and decrypts the response, and the callback captures
        // it.
        String sessionKey = AppUtils.getPrefString(ApplicationContext.getContext(), "key_enc_dec");

        final Gson gson = new Gson();
        // The Gson JSON goes through AppUtils.stripQuotes before encryption. The response body
        // goes through the same helper before decryption.
        String dataParam = AppUtils.stripQuotes(gson.toJson(syncRequest).toString());

        try {
            // If encryption or creating the call throws, the outer catch only prints the trace. No
            // request is enqueued, and the retry layout is not shown.
            String loginDataParam = AesCrypto.encrypt(sessionKey, dataParam);
            initCall = apiService.Initialization(loginDataParam);

            initCall.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    // Only HTTP 200 is decrypted and parsed. Any other code shows the retry layout
                    // and leaves local contacts in place.
                    if (response.code() == 200) {

                        String encData = response.body();
                        try {
                            encData = AppUtils.stripQuotes(encData);
                            String decryptedString = AesCrypto.decrypt(sessionKey,encData);
                            UserDataResponse userDataResponse = gson.fromJson(decryptedString, UserDataResponse.class);
                            // Status code "0" is the success path. Any other code, with a parsed
                            // reply, reaches the else branch near the end.
                            if (userDataResponse.getStatusCode().getCode().equals("0")) {

                                // Empties the queue that was just sent and saves the empty list
                                // under discovery_list. The next launch's loadCached then starts
                                // from nothing.
                                discoveryList.clear();
                                AppUtils.putPrefObject(discoveryList, "discovery_list", SplashActivity.this);

                                // The link is stored only when it is non-null, not empty, not "0"
                                // and contains "http:". Otherwise the previously stored link is
                                // left as it is.
                                if (userDataResponse.getAbout() != null &&  userDataResponse.getAbout().getApiLink() != null && !userDataResponse.getAbout().getApiLink().equals("") && !userDataResponse.getAbout().getApiLink().equals("0")) {
                                    if (userDataResponse.getAbout().getApiLink().contains("http:"))
                                    AppUtils.setAppLink(SplashActivity.this, userDataResponse.getAbout().getApiLink());
                                }

                                /**
                                 * Save RESPONSE ELEMENTS
                                 * **/

                                AppUtils.putPrefObject(userDataResponse.getPackages(), "packages_object", SplashActivity.this);
                                AppUtils.putPrefObject(userDataResponse.getProfile(), "myProfile", SplashActivity.this);
                                AppUtils.putPrefObject(userDataResponse.getAbout(), "about", SplashActivity.this);
                                AppUtils.putPrefObject(userDataResponse.getSettings(), "settings", SplashActivity.this);



                                // Order matters here. Each sync queries every row carrying any of
                                // the four flags and decides deletion from the other flags as they
                                // stand after the previous batch. Example: a user dropped from
                                // matches but newly a favorite, with no other flag, is deleted by
                                // syncMatches and then inserted as a fresh row by syncFavorites.
                                if (getDateFlag().equals("1"))
                                    syncDiscover(userDataResponse.getDiscoveryQueue());

                                syncMatches(userDataResponse.getMatches());
                                syncFavorites(userDataResponse.getFavorite());


                                // Only a completed registration leads to the main screens. Any
                                // other reg_status sets the first-time preference and opens
                                // EditProfileActivity.
                                if (AppUtils.getPrefString(SplashActivity.this, "reg_status").equals("completed")) {
                                    if (extras != null) {
                                        // A notification aimed at a conversation opens
                                        // MainActivity, then ChatActivity on top of it. It copies
                                        // the contact id, name, xmpp-server and contact-mo extras
                                        // and sends an empty thumbnail URL.
                                        if (extras.getString("BUNDLE_DIRECT_TO_CONVERSATION") != null) {
                                            Bundle bundle = new Bundle();
                                            bundle.putString("BUNDLE_DIRECT_TO_CONVERSATION", "direct_to_convo");
                                            bundle.putString("BUNDLE_CONTACT_ID", extras.getString("BUNDLE_CONTACT_ID"));
                                            bundle.putString("BUNDLE_CONTACT_NAME", extras.getString("BUNDLE_CONTACT_NAME"));
                                            bundle.putString("BUNDLE_CONTACT_THUMB_URL","");
                                            bundle.putString("xmpp-server", extras.getString("xmpp-server"));
                                            bundle.putString("BUNDLE_FROM_NOTIFICATION", "1");
                                            bundle.putString("contact-mo", extras.getString("contact-mo"));
                                            Intent mIntent = new Intent(SplashActivity.this, MainActivity.class);
                                            startActivity(mIntent);
                                            // FLAG_ACTIVITY_CLEAR_TOP is set only on the chat
                                            // intent. MainActivity is started just before it
                                            // without flags.
                                            startActivity(new Intent(SplashActivity.this, ChatActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtras(bundle));
                                            finish();
                                        } else {
                                            // Extras without the conversation key take the same
                                            // route as no extras. MainActivity receives the push
                                            // match-like flag and user id, and activities above it
                                            // are cleared.
                                            Intent mIntent = new Intent(SplashActivity.this, MainActivity.class);
                                            mIntent.putExtra("is_match_like", isMatchLike);
                                            mIntent.putExtra("user_id_from_push",userIdFromPush);
                                            mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            startActivity(mIntent);
                                            finish();
                                        }
                                    } else {
                                        Intent mIntent = new Intent(SplashActivity.this, MainActivity.class);
                                        mIntent.putExtra("is_match_like", isMatchLike);
                                        mIntent.putExtra("user_id_from_push",userIdFromPush);
                                        mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(mIntent);
                                        finish();
                                    }
                                } else {
                                    AppUtils.putPrefString(SplashActivity.this, "IS_FIRSTTIME", "PREF_KEY_IS_FIRSTTIME");
                                    Intent mIntent = new Intent(SplashActivity.this, EditProfileActivity.class);
                                    // CLEAR_TASK together with NEW_TASK starts the profile editor
                                    // as the root of a fresh task, so back does not return to this
                                    // screen.
                                    mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                            Intent.FLAG_ACTIVITY_NEW_TASK |
                                            Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(mIntent);
                                    finish();
                                }


                            }else{
                                // A parsed reply with a non-zero status clears all stored
                                // contacts, shows the retry layout and hands the status to
                                // ApiHelper.handleErrorCode. A retry then resends the in-memory
                                // lists.
                                retryLayout.setVisibility(View.VISIBLE);
                                MessengerDatabase.getInstance().clearAllContacts();
                                ApiHelper.handleErrorCode(SplashActivity.this, userDataResponse.getStatusCode());
                            }
                        }  catch (Exception ex) {
                            ex.printStackTrace();
                            SnackbarUtils.showErrorSnackbar(SplashActivity.this, getString(R.string.error_occured));
                            retryLayout.setVisibility(View.VISIBLE);
                        }
                    }else{
                        retryLayout.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    // On a network failure, the reaction matches a non-zero status, except that a
                    // generic error snackbar replaces handleErrorCode.
                    retryLayout.setVisibility(View.VISIBLE);
                    MessengerDatabase.getInstance().clearAllContacts();
                    SnackbarUtils.showErrorSnackbar(SplashActivity.this, getString(R.string.error_occured));
                }
            });

        } catch ( Exception e ) {
            e.printStackTrace();
        }
    }

    /**
     * Reconciles the users table with the server's favorites. Each row with any of the four flags
     * is looked up by user_id in a map built from the incoming list. A hit is updated with the
     * server's fields and favorite=1, then removed from the map. A miss is deleted if no other
     * flag is set, or otherwise only loses its favorite flag. Whatever is left in the map is
     * inserted. Example: rows A (favorite) and B (favorite, match) with incoming [A, C] update A,
     * clear B's favorite flag and insert C.
     */
    public void syncFavorites(List<UserModel> favorites){
        Uri mUri = UserColumns.CONTENT_URI;

        ArrayList<ContentProviderOperation> pendingOperations = new ArrayList<>();
        Cursor mMatchedContacts = getContentResolver().query(mUri, null, "user_isfavorite = 1 OR user_ismatch = 1 OR user_isdiscover = 1 OR user_isblocked = 1", null, null);

        HashMap passedMatches = new HashMap<String, UserModel>();
        // favorites must be non-null. Duplicate user ids collapse to the last such entry in the
        // list. An empty list clears the favorite flag from every row and deletes rows with no
        // other flag.
        for(UserModel favorite : favorites){
            passedMatches.put(Integer.toString(favorite.getUserId()), favorite);
        }

        while (mMatchedContacts.moveToNext()){
            // The row's user_id text must equal Integer.toString of the model's id, for example
            // "42", to match. If two rows share one user_id, only the first finds the entry,
            // because it is removed below; the second is treated as a miss.
            UserModel favorite = (UserModel) passedMatches.get(mMatchedContacts.getString(mMatchedContacts.getColumnIndex("user_id")));
            int _id = mMatchedContacts.getInt(mMatchedContacts.getColumnIndex("_id"));
            if(favorite != null){
                pendingOperations.add(ContentProviderOperation.newUpdate(UserColumns.CONTENT_URI.buildUpon()
                        .appendPath(Integer.toString(_id)).build())
                        .withValue("user_firstname", favorite.getFirstName())
                        .withValue("user_lastname", favorite.getLastName())
                        .withValue("user_fullname", favorite.getFullName())
                        .withValue("user_name", favorite.getName())
                        .withValue("user_msisdn", favorite.getMsisdn())
                        .withValue("user_birthdate", favorite.getDateOfBirth())
                        .withValue("user_maritalstatus", favorite.getMaritalStatusId())
                        .withValue("user_gender", favorite.getGender())
                        .withValue("image", favorite.getImage())
                        .withValue("country_code", favorite.getCountryCode())
                        .withValue("xmpp_domain", favorite.getXmppDomain())
                        .withValue("xmpp_port", favorite.getXmppPort())
                        .withValue("user_isliked", favorite.getLiked())
                        .withValue("user_islikeyou", favorite.getLikedYou())
                        .withValue("user_isblocked", favorite.getBlocked())
                        .withValue("user_isfavorite", 1)
                        .build());
                passedMatches.remove(Integer.toString(favorite.getUserId()));
            } else{
                // The favorite flag itself is not checked, since it is the one being cleared. The
                // row survives only if it is blocked, a discover user or a match.
                int isBlocked = mMatchedContacts.getInt(mMatchedContacts.getColumnIndex("user_isblocked"));
                int isDiscover = mMatchedContacts.getInt(mMatchedContacts.getColumnIndex("user_isdiscover"));
                int isMatch = mMatchedContacts.getInt(mMatchedContacts.getColumnIndex("user_ismatch"));

                if(isBlocked == 0 && isDiscover == 0 && isMatch == 0){
                    pendingOperations.add(ContentProviderOperation.newDelete(UserColumns.CONTENT_URI.buildUpon()
                            .appendPath(Integer.toString(_id)).build())
                            .build());
                }else{
                    pendingOperations.add(ContentProviderOperation.newUpdate(UserColumns.CONTENT_URI.buildUpon()
                            .appendPath(Integer.toString(_id)).build())
                            .withValue("user_isfavorite", 0)
                            .build());
                }

            }
        }
        // Entries never matched to an existing row are new favorites, inserted with favorite=1.
        Collection<UserModel> newFavorites = passedMatches.values();

        for(UserModel favorite : newFavorites){
            pendingOperations.add(ContentProviderOperation.newInsert(UserColumns.CONTENT_URI)
                    .withValue("user_id", favorite.getUserId())
                    .withValue("user_firstname", favorite.getFirstName())
                    .withValue("user_lastname", favorite.getLastName())
                    .withValue("user_fullname", favorite.getFullName())
                    .withValue("user_name", favorite.getName())
                    .withValue("user_msisdn", favorite.getMsisdn())
                    .withValue("user_birthdate", favorite.getDateOfBirth())
                    .withValue("user_maritalstatus", favorite.getMaritalStatusId())
                    .withValue("user_gender", favorite.getGender())
                    .withValue("image", favorite.getImage())
                    .withValue("country_code", favorite.getCountryCode())
                    .withValue("xmpp_domain", favorite.getXmppDomain())
                    .withValue("xmpp_port", favorite.getXmppPort())
                    .withValue("user_isliked", favorite.getLiked())
                    .withValue("user_islikeyou", favorite.getLikedYou())
                    .withValue("user_isblocked", favorite.getBlocked())
                    .withValue("user_isfavorite", 1)
                    .build());
        }
        try {
            // Every operation goes into one applyBatch on the com.evmevik.messenger authority. If
            // the batch throws, the trace is printed and notifyChange is skipped.
            getContentResolver().applyBatch("com.evmevik.messenger", pendingOperations);
            getContentResolver().notifyChange(UserColumns.CONTENT_URI, null, false);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies the same reconcile for the match flag. Hits get the server's fields and ismatch=1.
     * Misses are deleted unless they are blocked, discover users or favorites, in which case only
     * ismatch is cleared. Leftovers are inserted with ismatch=1.
     */
    public void syncMatches(List<UserModel> matches){
        Uri mUri = UserColumns.CONTENT_URI;

        ArrayList<ContentProviderOperation> pendingOperations = new ArrayList<>();
        Cursor mMatchedContacts = getContentResolver().query(mUri, null, "user_isfavorite = 1 OR user_ismatch = 1 OR user_isdiscover = 1 OR user_isblocked = 1", null, null);

        HashMap passedMatches = new HashMap<String, UserModel>();
        for(UserModel match : matches){
            passedMatches.put(Integer.toString(match.getUserId()), match);
        }

        while (mMatchedContacts.moveToNext()){
            // Lookup works as in syncFavorites: by decimal user_id text, with the first row
            // winning when a user_id repeats.
            UserModel match = (UserModel) passedMatches.get(mMatchedContacts.getString(mMatchedContacts.getColumnIndex("user_id")));
            int _id = mMatchedContacts.getInt(mMatchedContacts.getColumnIndex("_id"));
            if(match != null){
                pendingOperations.add(ContentProviderOperation.newUpdate(UserColumns.CONTENT_URI.buildUpon()
                        .appendPath(Integer.toString(_id)).build())
                        .withValue("user_firstname", match.getFirstName())
                        .withValue("user_lastname", match.getLastName())
                        .withValue("user_fullname", match.getFullName())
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
                        .withValue("user_ismatch", 1)
                        .build());
                passedMatches.remove(Integer.toString(match.getUserId()));
            } else{
                int isBlocked = mMatchedContacts.getInt(mMatchedContacts.getColumnIndex("user_isblocked"));
                int isDiscover = mMatchedContacts.getInt(mMatchedContacts.getColumnIndex("user_isdiscover"));
                int isFavorite = mMatchedContacts.getInt(mMatchedContacts.getColumnIndex("user_isfavorite"));

                // During launch, syncFavorites runs after this. A row kept here only for its old
                // favorite flag can still be deleted there if the favorites list drops it.
                if(isBlocked == 0 && isDiscover == 0 && isFavorite == 0){
                    pendingOperations.add(ContentProviderOperation.newDelete(UserColumns.CONTENT_URI.buildUpon()
                            .appendPath(Integer.toString(_id)).build())
                            .build());
                }else{
                    pendingOperations.add(ContentProviderOperation.newUpdate(UserColumns.CONTENT_URI.buildUpon()
                            .appendPath(Integer.toString(_id)).build())
                            .withValue("user_ismatch", 0)
                            .build());
                }

            }
        }
        // Users with no existing row become new match rows.
        Collection<UserModel> newMatches = passedMatches.values();

        for(UserModel match : newMatches){
            pendingOperations.add(ContentProviderOperation.newInsert(UserColumns.CONTENT_URI)
                    .withValue("user_id", match.getUserId())
                    .withValue("user_firstname", match.getFirstName())
                    .withValue("user_lastname", match.getLastName())
                    .withValue("user_fullname", match.getFullName())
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
                    .withValue("user_ismatch", 1)
                    .build());
        }
        // Batch errors are only printed. The launch handler goes on to syncFavorites either way.
        try {
            getContentResolver().applyBatch("com.evmevik.messenger", pendingOperations);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies the same reconcile for the discover flag. During launch it runs only when
     * getDateFlag returns "1". Inserts also set the favorite flag from getFriendStatus, writing 0
     * when that is null. Updates of existing rows leave the favorite flag untouched.
     */
    public void syncDiscover(List<UserModel> discovery){
        Uri mUri = UserColumns.CONTENT_URI;

        ArrayList<ContentProviderOperation> pendingOperations = new ArrayList<>();
        Cursor mMatchedContacts = getContentResolver().query(mUri, null, "user_isfavorite = 1 OR user_ismatch = 1 OR user_isdiscover = 1 OR user_isblocked = 1", null, null);

        HashMap passedDiscover = new HashMap<String, UserModel>();
        for(UserModel user : discovery){
            passedDiscover.put(Integer.toString(user.getUserId()), user);
        }

        while (mMatchedContacts.moveToNext()){
            // Lookup works as in syncFavorites: by decimal user_id text, with the first row
            // winning when a user_id repeats.
            UserModel user = (UserModel) passedDiscover.get(mMatchedContacts.getString(mMatchedContacts.getColumnIndex("user_id")));
            int _id = mMatchedContacts.getInt(mMatchedContacts.getColumnIndex("_id"));
            if(user != null){
                pendingOperations.add(ContentProviderOperation.newUpdate(UserColumns.CONTENT_URI.buildUpon()
                        .appendPath(Integer.toString(_id)).build())
                        .withValue("user_firstname", user.getFirstName())
                        .withValue("user_lastname", user.getLastName())
                        .withValue("user_fullname", user.getFullName())
                        .withValue("user_name", user.getName())
                        .withValue("user_msisdn", user.getMsisdn())
                        .withValue("user_birthdate", user.getDateOfBirth())
                        .withValue("user_maritalstatus", user.getMaritalStatusId())
                        .withValue("user_gender", user.getGender())
                        .withValue("image", user.getImage())
                        .withValue("country_code", user.getCountryCode())
                        .withValue("xmpp_domain", user.getXmppDomain())
                        .withValue("xmpp_port", user.getXmppPort())
                        .withValue("user_isliked", user.getLiked())
                        .withValue("user_islikeyou", user.getLikedYou())
                        .withValue("user_isblocked", user.getBlocked())
                        .withValue("user_isdiscover", 1)
                        .build());
                passedDiscover.remove(Integer.toString(user.getUserId()));
            } else{
                int isBlocked = mMatchedContacts.getInt(mMatchedContacts.getColumnIndex("user_isblocked"));
                int isFavorite = mMatchedContacts.getInt(mMatchedContacts.getColumnIndex("user_isfavorite"));
                int isMatch = mMatchedContacts.getInt(mMatchedContacts.getColumnIndex("user_ismatch"));

                // The row is kept if it is blocked, a favorite or a match. Only rows that were in
                // discover alone are deleted.
                if(isBlocked == 0 && isFavorite == 0 && isMatch == 0){
                    pendingOperations.add(ContentProviderOperation.newDelete(UserColumns.CONTENT_URI.buildUpon()
                            .appendPath(Integer.toString(_id)).build())
                            .build());
                }else{
                    pendingOperations.add(ContentProviderOperation.newUpdate(UserColumns.CONTENT_URI.buildUpon()
                            .appendPath(Integer.toString(_id)).build())
                            .withValue("user_isdiscover", 0)
                            .build());
                }

            }
        }
        // Users with no existing row become new discover rows.
        Collection<UserModel> newUsers = passedDiscover.values();

        for(UserModel user : newUsers){
            pendingOperations.add(ContentProviderOperation.newInsert(UserColumns.CONTENT_URI)
                    .withValue("user_id", user.getUserId())
                    .withValue("user_firstname", user.getFirstName())
                    .withValue("user_lastname", user.getLastName())
                    .withValue("user_fullname", user.getFullName())
                    .withValue("user_name", user.getName())
                    .withValue("user_msisdn", user.getMsisdn())
                    .withValue("user_birthdate", user.getDateOfBirth())
                    .withValue("user_maritalstatus", user.getMaritalStatusId())
                    .withValue("user_gender", user.getGender())
                    .withValue("image", user.getImage())
                    .withValue("country_code", user.getCountryCode())
                    .withValue("xmpp_domain", user.getXmppDomain())
                    .withValue("xmpp_port", user.getXmppPort())
                    .withValue("user_isliked", user.getLiked())
                    .withValue("user_islikeyou", user.getLikedYou())
                    .withValue("user_isblocked", user.getBlocked())
                    .withValue("user_isfavorite", user.getFriendStatus() != null ? user.getFriendStatus() : 0)
                    .withValue("user_isdiscover", 1)
                    .build());
        }
        try {
            getContentResolver().applyBatch("com.evmevik.messenger", pendingOperations);
            getContentResolver().notifyChange(UserColumns.CONTENT_URI, null, false);
            // This write follows a batch that did not throw. After a failed batch it is skipped,
            // so the stored date that made getDateFlag return "1" stays unchanged, and the next
            // launch requests users again.
            AppUtils.putPrefString(this, AppUtils.getCurrentDate(this), "user_date");
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        }
    }
}
