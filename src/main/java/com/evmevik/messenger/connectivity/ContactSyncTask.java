/*
 * Keeps the device's contacts and user lists in step with the server in one background pass.
 * doInBackground first rebuilds the local contact tables in a single database transaction. It then
 * sends a request encrypted with AesCrypto that carries device data, the last known location, the
 * contact changes and the cached discovery queue, and decrypts the reply. On status "0" it saves
 * parts of the reply as preference objects and reconciles provider rows through syncDiscoverable
 * (only when getDateFlag gives "1"), syncMatches and syncFavorites, each applying one
 * ContentProviderOperation batch. statusCode carries the outcome from the worker thread to
 * handleResult, which onPostExecute calls.
 */
package com.evmevik.messenger.connectivity;

import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.RemoteException;

import com.Hala.Messenger.R;
import com.google.gson.Gson;
import com.evmevik.messenger.ApplicationContext;
import com.evmevik.messenger.model.Contact;
import com.evmevik.messenger.model.SyncRequest;
import com.evmevik.messenger.model.UserDataResponse;
import com.evmevik.messenger.model.UserLike;
import com.evmevik.messenger.model.UserModel;
import com.evmevik.messenger.provider.MessengerDatabase;
import com.evmevik.messenger.provider.UserColumns;
import com.evmevik.messenger.ui.EditProfileActivity;
import com.evmevik.messenger.utils.AesCrypto;
import com.evmevik.messenger.utils.AppLog;
import com.evmevik.messenger.utils.AppUtils;
import com.evmevik.messenger.utils.LocationUtils;
import com.evmevik.messenger.utils.SnackbarUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;

/**
 * Takes no parameters, reports no progress and returns no result; the outcome travels through the
 * statusCode and response fields instead.
 */
public class ContactSyncTask extends AsyncTask<Void, Void, Void> {

    /*----------------------------------------------------------
     * Fields
    ----------------------------------------------------------*/

    private Activity activity;
    /**
     * The constructor fills this with an empty implementation, since SyncListener declares no
     * methods; its null check always passes because the field starts as null.
     */
    SyncListener listener;
    /**
     * Built once per task by ApiHelper.createApiEndpoint; its Initialization call carries the
     * encrypted request.
     */
    MyApiEndpointInterface apiService;

    /**
     * Run with execute(), so the reply is read synchronously on the worker thread.
     */
    Call<String> initCall;
    /**
     * Decoded server reply. handleResult reads its update link and status for code "7" and for
     * codes other than "0", "99" and "error". It stays null when the request fails before
     * decoding, but those paths set statusCode to "error", which handleResult leaves alone.
     */
    UserDataResponse response;
    /**
     * Starts at "99", which handleResult treats as no connection; doInBackground overwrites it
     * with the server's code, or with "error" on any caught failure.
     */
    String statusCode = "99";
    /**
     * Broadcast after a status "0" reply has been applied, even when the profile screen is opened
     * first.
     */
    public static String initCompleteAction = "ACTION_INITIALIZATION_COMPLETE";
    /**
     * Loaded from the "discovery_list" preference and sent with the request. It is emptied and
     * saved empty only after a status "0" reply, so after a failed sync the entries are sent
     * again.
     */
    List<UserLike> discoveryList;

    /*----------------------------------------------------------
     * Lifecycle
    ----------------------------------------------------------*/

    public ContactSyncTask(Activity context) {
        activity = context;

        if (listener == null) {
            listener = new SyncListener() {
            };
        }

        apiService = ApiHelper.createApiEndpoint();
    }

	/*----------------------------------------------------------
	 * Updating Contacts
	----------------------------------------------------------*/

    ArrayList<Contact> matches;
    /**
     * Results of the local rebuild, mapped to request fields as follows: matches
     * (loadUnmatchedContacts) is sent as deleted contacts, discovered (syncMatchingContacts) as
     * updated contacts and favorites (insertNewContacts) as new contacts. A list not yet assigned
     * when the rebuild throws stays null and is sent as null.
     */
    ArrayList<Contact> discovered;
    ArrayList<Contact> favorites;

    /**
     * Runs on the main thread after doInBackground and only forwards to handleResult.
     */
    protected void onPostExecute(Void result) {
        handleResult(result);
    }

    /**
     * Two phases: a local contact rebuild, then the server exchange, which still runs if the
     * rebuild failed. Every path returns null.
     */
    protected Void doInBackground(Void... voids) {
        //my contacts
        try {
            try {
                MessengerDatabase.getInstance();
                // All rebuild steps below share this transaction. setTransactionSuccessful is
                // reached only if every step finishes, so endTransaction in finally either commits
                // them together or rolls them all back.
                MessengerDatabase.database.beginTransaction();
                AppLog.debug("getMyContactsCount()::" + MessengerDatabase.getInstance().countAllContacts());
                MessengerDatabase.getInstance().importPhoneContacts(ApplicationContext.getContext());
                MessengerDatabase.getInstance().removeDuplicateTempContacts();
                matches = MessengerDatabase.getInstance().loadUnmatchedContacts();
                MessengerDatabase.getInstance().deleteStaleContacts();
                discovered = MessengerDatabase.getInstance().syncMatchingContacts();
                favorites = MessengerDatabase.getInstance().insertNewContacts();
                // Runs only after the three lists have been read, as the last step before the
                // transaction is marked successful.
                MessengerDatabase.getInstance().clearContactsTemp();
                MessengerDatabase.getInstance();
                MessengerDatabase.database.setTransactionSuccessful();
            } catch (Exception e) {
                AppLog.error("ERROR:: UPDATING MY DB " + e.toString());
            } finally {
                MessengerDatabase.getInstance();
                MessengerDatabase.database.endTransaction();
            }
        } catch (Exception e) {
            statusCode = "error";
            return null;
        }


        try {

            // loadCached may give null, for example when nothing is cached yet. An empty list is
            // used instead, so the request and the later clear() always have a list.
            discoveryList = UserLike.loadCached("discovery_list", activity);
            if (discoveryList == null) {
                discoveryList = new ArrayList<>();
            }

            // Index 0 is sent as latitude and index 1 as longitude, each as Double.toString text.
            double[] location = LocationUtils.getLastKnownLatLng(activity);
            SyncRequest request = new SyncRequest();

            request.setUserId(AppUtils.getPrefString(activity, "user_id"));
            request.setMcc(AppUtils.getSimMcc(activity));
            request.setMnc(AppUtils.getSimMnc(activity));
            request.setAppId("1");
            request.setImsi(AppUtils.getImsi(activity));
            request.setLatitude(Double.toString(location[0]));
            request.setLongitude(Double.toString(location[1]));
            request.setDeviceModel(AppUtils.getDeviceName());
            request.setPushId(AppUtils.getPrefString(activity, "gcm_token"));
            // "1" when the stored user_date is not today's date, "0" otherwise. The same flag
            // later decides whether syncDiscoverable runs.
            request.setIsGetUsers(getDateFlag());
            request.setCountryCode(AppUtils.getPrefString(activity, "country_key_code"));
            request.setDeletedContacts(matches);
            request.setUpdatedContacts(discovered);
            request.setNewContacts(favorites);
            request.setDiscoveryQueue(discoveryList);


            // The outgoing JSON and the reply are both processed with this one key from the
            // "key_enc_dec" preference.
            String secret_key = AppUtils.getPrefString(ApplicationContext.getContext(), "key_enc_dec");
            Gson gson = new Gson();
            // The request is serialized with Gson and passed through stripQuotes before
            // encryption. The reply is passed through stripQuotes again before decryption.
            String jsonData = AppUtils.stripQuotes(gson.toJson(request).toString());
            try {
                String encryptedJsonData = AesCrypto.encrypt(secret_key, jsonData);
                initCall = apiService.Initialization(encryptedJsonData);
                // execute() blocks until the reply arrives, which is allowed here because
                // doInBackground runs off the main thread.
                String responseJson = initCall.execute().body();

                try {
                    String decryptedJsonData = AesCrypto.decrypt(secret_key, AppUtils.stripQuotes(responseJson));
                    response = gson.fromJson(decryptedJsonData, UserDataResponse.class);
                    // statusCode takes the server's code before the "0" check, so handleResult
                    // also sees other codes, for example "7" for the force-update broadcast.
                    statusCode = response.getStatusCode().getCode();

                    if (response.getStatusCode().getCode().equals("0")) {

                        // The queue is cleared only now that the server has accepted it.
                        discoveryList.clear();
                        AppUtils.putPrefObject(discoveryList, "discovery_list", activity);

                        //SAVE NEW APP LINK
                        if (response.getAbout() != null && response.getAbout().getApiLink() != null && !response.getAbout().getApiLink().equals("") && !response.getAbout().getApiLink().equals("0") && response.getAbout().getApiLink().contains("http:")) {
                            AppUtils.setAppLink(activity, response.getAbout().getApiLink());
                        }

                        // The packages, profile, about and settings objects of the reply are each
                        // stored under a fixed preference key.
                        AppUtils.putPrefObject(response.getPackages(), "packages_object", activity);

                        AppUtils.putPrefObject(response.getProfile(), "myProfile", activity);
                        AppUtils.putPrefObject(response.getAbout(), "about", activity);
                        AppUtils.putPrefObject(response.getSettings(), "settings", activity);

                        // Discovery rows are refreshed at most once per day. syncDiscoverable
                        // records the current date when its batch succeeds, so a second sync on
                        // the same day gets "0" here and skips it.
                        if (getDateFlag().equals("1"))
                            syncDiscoverable(response.getDiscoveryQueue());

                        // Order matters: each sync method queries the provider again, so later
                        // methods see flags set by earlier ones. For example, a user inserted with
                        // user_isdiscover = 1 and missing from the matches list gets user_ismatch
                        // = 0 instead of being deleted.
                        syncMatches(response.getMatches());
                        syncFavorites(response.getFavorite());



                        // Until "reg_status" is "completed", EditProfileActivity is started in a
                        // new task with clear-top and the current activity is finished. The
                        // completion broadcast below is still sent.
                        if (!AppUtils.getPrefString(activity, "reg_status").equals("completed")) {
                            Intent mIntent = new Intent(activity,
                                    EditProfileActivity.class);
                            mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            activity.startActivity(mIntent);
                            activity.finish();
                        }


                        (activity).sendBroadcast(new Intent(initCompleteAction));

                    }

                    // Returned for every server code; only "0" applied data, and handleResult
                    // deals with the rest.
                    return null;
                } catch (Exception e) {
                    // Decrypting, parsing or applying the reply failed. The user gets an error
                    // snackbar here, and handleResult then does nothing for "error".
                    statusCode = "error";
                    e.printStackTrace();
                    SnackbarUtils.showErrorSnackbar(activity, activity.getString(R.string.error_occured));
                    return null;
                }

            } catch (Exception e) {
                // Encryption or the network call failed. Unlike the block above, no message is
                // shown.
                statusCode = "error";
                e.printStackTrace();
                return null;
            }


        } catch (Exception e) {
            // Covers failures while building the request, such as reading the location or
            // preferences.
            statusCode = "error";
            return null;
        }
    }

    /**
     * Runs on the main thread. "7" sends a force-update broadcast with the update link and
     * message, "99" shows a no-connection snackbar, and "error" and "0" do nothing. Any other
     * code, for example "3", clears all stored contacts and passes the status to
     * ApiHelper.handleErrorCode.
     */
    protected void handleResult(Void result) {
        super.onPostExecute(result);
        if (statusCode != null) {
            switch (statusCode) {
                case "7":
                    String forceUpdateUrl = response.getUpdateLink();
                    String forceUpdateMessage = response.getStatusCode().getMessageToDisplay();
                    // Sent as a sticky broadcast, so receivers registered after it is sent still
                    // get it.
                    Intent mIntent = new Intent("ACTION_FORCEUPDATE");
                    mIntent.putExtra("NOTIFICATION_FORCEUPDATE_URL", forceUpdateUrl);
                    mIntent.putExtra("NOTIFICATION_FORCEUPDATE_TEXT", forceUpdateMessage);

                    (activity).sendStickyBroadcast(mIntent);

                    break;
                case "99":
                    SnackbarUtils.showErrorSnackbar(activity, activity.getString(R.string.no_connection));
                    break;
                case "error":
                case "0":
                    break;
                default:
                    MessengerDatabase.getInstance().clearAllContacts();
                    ApiHelper.handleErrorCode(activity, response.getStatusCode());
                    break;
            }
        }
    }

    /*----------------------------------------------------------
     * Service Methods
    ----------------------------------------------------------*/

    public String getDateFlag() {
        // Returns "1" when the saved user_date is missing or differs from AppUtils.getCurrentDate,
        // otherwise "0". For example, with yesterday's date saved it gives "1"; after
        // syncDiscoverable succeeds it gives "0" for the rest of that day.
        String userDate = AppUtils.getPrefString(activity, "user_date");
        boolean res = (userDate != null && userDate.equals(AppUtils.getCurrentDate(activity)));
        if (!res) {
            return "1";
        } else {
            return "0";
        }

    }

    /**
     * Reconciles the favorite flag with the server list. Every row that has any of the four flags
     * is compared with the list by user id. Example: with server list {5, 9}, row 5 (favorite) and
     * row 7 (favorite only), row 5 is updated, row 7 is deleted and user 9 is inserted. An empty
     * list removes or unflags every favorite.
     */
    public void syncFavorites(List<UserModel> list) {
        Uri uri = UserColumns.CONTENT_URI;
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();

        Cursor cursor = (activity).getContentResolver().query(uri,
                null,
                "user_isfavorite = 1 OR user_ismatch = 1 OR user_isdiscover = 1 OR user_isblocked = 1",
                null,
                null);
        // Keys are user ids as decimal strings, for example 42 becomes "42", to match the cursor's
        // user_id read with getString. If an id repeats, the last entry wins.
        HashMap<String, UserModel> remoteList = new HashMap<>();

        for (UserModel entity : list) {
            remoteList.put(Integer.toString(entity.getUserId()), entity);
        }

        while (cursor.moveToNext()) {
            UserModel remoteEntity = remoteList.get(cursor.getString(cursor.getColumnIndex("user_id")));
            int _id = cursor.getInt(cursor.getColumnIndex("_id"));

            if (remoteEntity != null) {
                ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(UserColumns.CONTENT_URI
                        .buildUpon()
                        .appendPath(Integer.toString(_id))
                        .build());

                // Refreshes the profile fields from the server and sets user_isfavorite = 1; a
                // null name is stored as an empty string.
                builder.withValue("user_firstname", remoteEntity.getFirstName())
                        .withValue("user_lastname", remoteEntity.getLastName())
                        .withValue("user_fullname", remoteEntity.getFullName())
                        .withValue("user_name", remoteEntity.getName() != null ? remoteEntity.getName() : "")
                        .withValue("user_msisdn", remoteEntity.getMsisdn())
                        .withValue("user_birthdate", remoteEntity.getDateOfBirth())
                        .withValue("user_maritalstatus", remoteEntity.getMaritalStatusId())
                        .withValue("user_gender", remoteEntity.getGender())
                        .withValue("image", remoteEntity.getImage())
                        .withValue("country_code", remoteEntity.getCountryCode())
                        .withValue("xmpp_domain", remoteEntity.getXmppDomain())
                        .withValue("xmpp_port", remoteEntity.getXmppPort())
                        .withValue("user_isliked", remoteEntity.getLiked())
                        .withValue("user_islikeyou", remoteEntity.getLikedYou())
                        .withValue("user_isblocked", remoteEntity.getBlocked())
                        .withValue("user_isfavorite", 1);

                operations.add(builder.build());
                // Removed from the map so the insert loop below does not add this user again.
                remoteList.remove(Integer.toString(remoteEntity.getUserId()));

            } else {
                int isBlocked = cursor.getInt(cursor.getColumnIndex("user_isblocked"));
                int isDiscover = cursor.getInt(cursor.getColumnIndex("user_isdiscover"));
                int isMatch = cursor.getInt(cursor.getColumnIndex("user_ismatch"));

                // The query returns only rows with at least one flag set, so a row whose other
                // three flags are all 0 was a favorite only, and it is deleted.
                if (isBlocked == 0 && isDiscover == 0 && isMatch == 0) {
                    ContentProviderOperation.Builder builder = ContentProviderOperation.newDelete(UserColumns.CONTENT_URI
                            .buildUpon()
                            .appendPath(Integer.toString(_id))
                            .build());

                    operations.add(builder.build());

                } else {
                    ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(UserColumns.CONTENT_URI
                            .buildUpon()
                            .appendPath(Integer.toString(_id))
                            .build());

                    // The row is still needed for another flag, so only the favorite flag is
                    // dropped. user_name is also blanked, even for rows that were never favorites.
                    builder.withValue("user_isfavorite", 0)
                            .withValue("user_name", "");

                    operations.add(builder.build());
                }
            }
        }

        // Users still in the map have no flagged local row and are inserted with user_isfavorite =
        // 1.
        for (UserModel entity : remoteList.values()) {

            ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(UserColumns.CONTENT_URI);
            builder.withValue("user_id", entity.getUserId())
                    .withValue("user_firstname", entity.getFirstName())
                    .withValue("user_lastname", entity.getLastName())
                    .withValue("user_fullname", entity.getFullName())
                    .withValue("user_name", entity.getName() != null ? entity.getName() : "")
                    .withValue("user_msisdn", entity.getMsisdn())
                    .withValue("user_birthdate", entity.getDateOfBirth())
                    .withValue("user_maritalstatus", entity.getMaritalStatusId())
                    .withValue("user_gender", entity.getGender())
                    .withValue("image", entity.getImage())
                    .withValue("country_code", entity.getCountryCode())
                    .withValue("xmpp_domain", entity.getXmppDomain())
                    .withValue("xmpp_port", entity.getXmppPort())
                    .withValue("user_isliked", entity.getLiked())
                    .withValue("user_islikeyou", entity.getLikedYou())
                    .withValue("user_isblocked", entity.getBlocked())
                    .withValue("user_isfavorite", 1);

            operations.add(builder.build());

        }

        // The batch goes to the "com.evmevik.messenger" authority. A failed batch is only printed and
        // leaves local rows unchanged; observers are notified only on success.
        try {

            (activity).getContentResolver().applyBatch("com.evmevik.messenger", operations);
            (activity).getContentResolver().notifyChange(UserColumns.CONTENT_URI, null, false);

        } catch (RemoteException e1) {
            e1.printStackTrace();
        } catch (OperationApplicationException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Same reconciliation as syncFavorites, but for user_ismatch. user_name is never written here,
     * and a row missing from the list that keeps another flag only gets user_ismatch = 0.
     */
    public void syncMatches(List<UserModel> list) {
        Uri uri = UserColumns.CONTENT_URI;
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();

        Cursor cursor = (activity).getContentResolver().query(uri,
                null,
                "user_isfavorite = 1 OR user_ismatch = 1 OR user_isdiscover = 1 OR user_isblocked = 1",
                null,
                null);
        HashMap<String, UserModel> remoteList = new HashMap<>();

        for (UserModel entity : list) {
            remoteList.put(Integer.toString(entity.getUserId()), entity);
        }

        while (cursor.moveToNext()) {
            // The cursor's user_id is read as a string so it matches the string keys of
            // remoteList.
            UserModel remoteEntity = remoteList.get(cursor.getString(cursor.getColumnIndex("user_id")));
            int _id = cursor.getInt(cursor.getColumnIndex("_id"));

            if (remoteEntity != null) {
                ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(UserColumns.CONTENT_URI
                        .buildUpon()
                        .appendPath(Integer.toString(_id))
                        .build());

                builder.withValue("user_firstname", remoteEntity.getFirstName())
                        .withValue("user_lastname", remoteEntity.getLastName())
                        .withValue("user_fullname", remoteEntity.getFullName())
                        .withValue("user_msisdn", remoteEntity.getMsisdn())
                        .withValue("user_birthdate", remoteEntity.getDateOfBirth())
                        .withValue("user_maritalstatus", remoteEntity.getMaritalStatusId())
                        .withValue("user_gender", remoteEntity.getGender())
                        .withValue("image", remoteEntity.getImage())

                        .withValue("country_code", remoteEntity.getCountryCode())
                        .withValue("xmpp_domain", remoteEntity.getXmppDomain())
                        .withValue("xmpp_port", remoteEntity.getXmppPort())
                        .withValue("user_isliked", remoteEntity.getLiked())
                        .withValue("user_islikeyou", remoteEntity.getLikedYou())
                        .withValue("user_isblocked", remoteEntity.getBlocked())
                        .withValue("user_ismatch", 1);

                operations.add(builder.build());
                remoteList.remove(Integer.toString(remoteEntity.getUserId()));

            } else {
                int isBlocked = cursor.getInt(cursor.getColumnIndex("user_isblocked"));
                int isDiscover = cursor.getInt(cursor.getColumnIndex("user_isdiscover"));
                int isFavorite = cursor.getInt(cursor.getColumnIndex("user_isfavorite"));

                // A row that is not blocked, not discovered and not a favorite was in the query
                // only as a match, so it is deleted.
                if (isBlocked == 0 && isDiscover == 0 && isFavorite == 0) {
                    ContentProviderOperation.Builder builder = ContentProviderOperation.newDelete(UserColumns.CONTENT_URI
                            .buildUpon()
                            .appendPath(Integer.toString(_id))
                            .build());

                    operations.add(builder.build());

                } else {
                    ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(UserColumns.CONTENT_URI
                            .buildUpon()
                            .appendPath(Integer.toString(_id))
                            .build());

                    builder.withValue("user_ismatch", 0);

                    operations.add(builder.build());

                }
            }
        }

        for (UserModel entity : remoteList.values()) {

            ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(UserColumns.CONTENT_URI);
            builder.withValue("user_id", entity.getUserId())
                    .withValue("user_firstname", entity.getFirstName())
                    .withValue("user_lastname", entity.getLastName())
                    .withValue("user_fullname", entity.getFullName())
                    .withValue("user_msisdn", entity.getMsisdn())
                    .withValue("user_birthdate", entity.getDateOfBirth())
                    .withValue("user_maritalstatus", entity.getMaritalStatusId())
                    .withValue("user_gender", entity.getGender())
                    .withValue("image", entity.getImage())
                    .withValue("country_code", entity.getCountryCode())
                    .withValue("xmpp_domain", entity.getXmppDomain())
                    .withValue("xmpp_port", entity.getXmppPort())
                    .withValue("user_isliked", entity.getLiked())
                    .withValue("user_islikeyou", entity.getLikedYou())
                    .withValue("user_isblocked", entity.getBlocked())
                    .withValue("user_ismatch", 1);

            operations.add(builder.build());

        }

        // Unlike syncFavorites, no change notification is sent here; a failure is only printed.
        try {

            (activity).getContentResolver().applyBatch("com.evmevik.messenger", operations);
        } catch (RemoteException e1) {
            e1.printStackTrace();
        } catch (OperationApplicationException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Same reconciliation, but for user_isdiscover, and it runs only when getDateFlag is "1".
     * Names are written as given, null included. New rows also take user_isfavorite from
     * getFriendStatus, or 0 when that is null.
     */
    public void syncDiscoverable(List<UserModel> list) {
        Uri uri = UserColumns.CONTENT_URI;
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();

        Cursor cursor = (activity).getContentResolver().query(uri,
                null,
                "user_isfavorite = 1 OR user_ismatch = 1 OR user_isdiscover = 1 OR user_isblocked = 1",
                null,
                null);
        HashMap<String, UserModel> remoteList = new HashMap<>();

        for (UserModel entity : list) {
            remoteList.put(Integer.toString(entity.getUserId()), entity);
        }

        while (cursor.moveToNext()) {
            UserModel remoteEntity = remoteList.get(cursor.getString(cursor.getColumnIndex("user_id")));
            int _id = cursor.getInt(cursor.getColumnIndex("_id"));

            if (remoteEntity != null) {
                ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(UserColumns.CONTENT_URI
                        .buildUpon()
                        .appendPath(Integer.toString(_id))
                        .build());

                builder.withValue("user_firstname", remoteEntity.getFirstName())
                        .withValue("user_lastname", remoteEntity.getLastName())
                        .withValue("user_fullname", remoteEntity.getFullName())
                        .withValue("user_name", remoteEntity.getName())
                        .withValue("user_msisdn", remoteEntity.getMsisdn())
                        .withValue("user_birthdate", remoteEntity.getDateOfBirth())
                        .withValue("user_maritalstatus", remoteEntity.getMaritalStatusId())
                        .withValue("user_gender", remoteEntity.getGender())
                        .withValue("image", remoteEntity.getImage())
                        .withValue("country_code", remoteEntity.getCountryCode())
                        .withValue("xmpp_domain", remoteEntity.getXmppDomain())
                        .withValue("xmpp_port", remoteEntity.getXmppPort())
                        .withValue("user_isliked", remoteEntity.getLiked())
                        .withValue("user_islikeyou", remoteEntity.getLikedYou())
                        .withValue("user_isblocked", remoteEntity.getBlocked())
                        .withValue("user_isdiscover", 1);

                operations.add(builder.build());
                remoteList.remove(Integer.toString(remoteEntity.getUserId()));

            } else {
                int isBlocked = cursor.getInt(cursor.getColumnIndex("user_isblocked"));
                int isFavorite = cursor.getInt(cursor.getColumnIndex("user_isfavorite"));
                int isMatch = cursor.getInt(cursor.getColumnIndex("user_ismatch"));

                // A row that is not blocked, not a favorite and not a match was flagged only for
                // discovery, so it is deleted.
                if (isBlocked == 0 && isFavorite == 0 && isMatch == 0) {
                    ContentProviderOperation.Builder builder = ContentProviderOperation.newDelete(UserColumns.CONTENT_URI
                            .buildUpon()
                            .appendPath(Integer.toString(_id))
                            .build());

                    operations.add(builder.build());
                } else {
                    ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(UserColumns.CONTENT_URI
                            .buildUpon()
                            .appendPath(Integer.toString(_id))
                            .build());

                    builder.withValue("user_isdiscover", 0);

                    operations.add(builder.build());
                }

            }
        }

        for (UserModel entity : remoteList.values()) {

            ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(UserColumns.CONTENT_URI);
            builder.withValue("user_id", entity.getUserId())
                    .withValue("user_firstname", entity.getFirstName())
                    .withValue("user_lastname", entity.getLastName())
                    .withValue("user_fullname", entity.getFullName())
                    .withValue("user_name", entity.getName())
                    .withValue("user_msisdn", entity.getMsisdn())
                    .withValue("user_birthdate", entity.getDateOfBirth())
                    .withValue("user_maritalstatus", entity.getMaritalStatusId())
                    .withValue("user_gender", entity.getGender())
                    .withValue("image", entity.getImage())
                    .withValue("country_code", entity.getCountryCode())
                    .withValue("xmpp_domain", entity.getXmppDomain())
                    .withValue("xmpp_port", entity.getXmppPort())
                    .withValue("user_isliked", entity.getLiked())
                    .withValue("user_islikeyou", entity.getLikedYou())
                    .withValue("user_isblocked", entity.getBlocked())
                    .withValue("user_isfavorite", entity.getFriendStatus() != null ? entity.getFriendStatus() : 0)
                    .withValue("user_isdiscover", 1);

            operations.add(builder.build());

        }

        try {

            (activity).getContentResolver().applyBatch("com.evmevik.messenger", operations);
            (activity).getContentResolver().notifyChange(UserColumns.CONTENT_URI, null, false);
            // Runs only after the batch succeeds. It passes the current date and the "user_date"
            // key to putPrefString, which is the preference getDateFlag compares with today.
            AppUtils.putPrefString(activity, AppUtils.getCurrentDate(activity), "user_date");
        } catch (RemoteException e1) {
            e1.printStackTrace();
        } catch (OperationApplicationException e1) {
            e1.printStackTrace();
        }
    }
}
