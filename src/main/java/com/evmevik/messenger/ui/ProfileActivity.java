/*
 * Shows a user profile in a collapsing-toolbar screen: either the signed-in account, read from the
 * stored "myProfile" preference object, or another user passed in the launching Intent or fetched
 * from the server by id. onCreate binds the views and builds id-to-label lists for marital status
 * and gender. It then calls init for the own account or bindUserProfile for another user.
 * bindUserProfile merges cached database state into the user, fills the views, installs the chat,
 * call, block and report handlers, and writes the user back through saveUserToDb. Block and search
 * requests are turned into JSON with Gson, encrypted with the stored key, sent with Retrofit, and
 * their replies are decrypted before parsing; both requests share pendingCall and progressDialog,
 * so cancelling the dialog cancels whichever call was sent last.
 */
package com.evmevik.messenger.ui;

import android.app.ProgressDialog;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.Hala.Messenger.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.evmevik.messenger.ApplicationContext;
import com.evmevik.messenger.BaseActivity;
import com.evmevik.messenger.chat.ChatActivity;
import com.evmevik.messenger.connectivity.ApiHelper;
import com.evmevik.messenger.connectivity.MyApiEndpointInterface;
import com.evmevik.messenger.model.AccountConfig;
import com.evmevik.messenger.model.BlockUserRequest;
import com.evmevik.messenger.model.ChannelOptionRequest;
import com.evmevik.messenger.model.NamedId;
import com.evmevik.messenger.model.StatusResponse;
import com.evmevik.messenger.model.UserListResponse;
import com.evmevik.messenger.model.UserModel;
import com.evmevik.messenger.provider.EntryColumns;
import com.evmevik.messenger.provider.MessengerDatabase;
import com.evmevik.messenger.provider.UserColumns;
import com.evmevik.messenger.utils.AesCrypto;
import com.evmevik.messenger.utils.AppUtils;
import com.evmevik.messenger.utils.ImageUtils;
import com.evmevik.messenger.utils.SnackbarUtils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProfileActivity extends BaseActivity {

    /**
     * Values for EXTRA_TYPE_USER. Only TYPE_OTHER_USER is tested; any other value, including a
     * missing extra (read as 0), shows the own profile.
     */
    public static int TYPE_MY_USER = 1, TYPE_OTHER_USER = 2;
    public static String EXTRA_USER = "EXTRA_USER";
    public static String EXTRA_TYPE_USER = "EXTRA_TYPE_USER";
    /**
     * Key for the caller's list position. After a block toggle it is returned unchanged in the
     * result Intent, so the caller can find the row.
     */
    public static String EXTRA_USER_POSITION = "EXTRA_USER_POSITION";
    /**
     * Read only when EXTRA_USER is absent; the id is then sent as the search option to fetch the
     * user.
     */
    public static String EXTRA_USER_ID = "EXTRA_USER_ID";

    SimpleDraweeView profileImage, coverImage;
    AppCompatTextView idNumberValue, nicknameValue, maritalStatusValue, birthdayValue, genderValue, likeYouText;
    CollapsingToolbarLayout collapsingToolbar;
    LinearLayout tabsLayout;
    ImageView chatIcon, callIcon, blockIcon, reportIcon;
    /**
     * Stays null when the caller gave no position, and then no result Intent is set after
     * blocking.
     */
    String position;
    /**
     * Ids are strings so they can be compared with the profile's marital status id, e.g. "3" maps
     * to the married label.
     */
    List<NamedId> maritalStatusOptions;
    List<NamedId> genderOptions;
    RelativeLayout idNumberLayout, maritalStatusLayout, birthdayLayout, genderLayout,nicknameLayout;
    /**
     * Set only on the other-user path, from the Intent or from the search reply; it stays null
     * while showing the own profile.
     */
    UserModel user;

    MyApiEndpointInterface apiService;
    /**
     * Holds the most recent request from blockUser or searchUser. A new request overwrites it, so
     * a dialog cancel reaches only the latest call.
     */
    Call<String> pendingCall;

    /**
     * Filled only by init, so it stays null while another user is shown.
     */
    AccountConfig myProfile;
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        // Created before any branch below can send a request through it.
        apiService = ApiHelper.createApiEndpoint();
        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        myToolbar.setNavigationIcon(R.drawable.actionback);
        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        Intent intent = getIntent();
        profileImage = (SimpleDraweeView) findViewById(R.id.profile_image);
        coverImage = (SimpleDraweeView) findViewById(R.id.profile_cover);
        idNumberValue = (AppCompatTextView) findViewById(R.id.id_number_value);
        nicknameValue = (AppCompatTextView) findViewById(R.id.nickname_value);
        maritalStatusValue = (AppCompatTextView) findViewById(R.id.marital_status_value);
        genderValue = (AppCompatTextView) findViewById(R.id.gender_value);
        birthdayValue = (AppCompatTextView) findViewById(R.id.birthday_value);
        likeYouText = (AppCompatTextView) findViewById(R.id.like_you_tv);
        tabsLayout = (LinearLayout) findViewById(R.id.tabs_layout);
        chatIcon = (ImageView) findViewById(R.id.chat_icon);
        callIcon = (ImageView) findViewById(R.id.call_icon);
        blockIcon = (ImageView) findViewById(R.id.block_icon);
        reportIcon = (ImageView) findViewById(R.id.report_icon);

        idNumberLayout = (RelativeLayout) findViewById(R.id.id_number_layout);
        maritalStatusLayout = (RelativeLayout) findViewById(R.id.marital_status_layout);
        birthdayLayout = (RelativeLayout) findViewById(R.id.birthday_layout);
        genderLayout = (RelativeLayout) findViewById(R.id.gender_layout);
        nicknameLayout= (RelativeLayout) findViewById(R.id.nickname_layout);

        // Built before the branch at 121 because both init and bindUserProfile look labels up in
        // these lists.
        maritalStatusOptions = new ArrayList<>();
        genderOptions = new ArrayList<>();
        maritalStatusOptions.add(new NamedId("1", getString(R.string.none)));
        maritalStatusOptions.add(new NamedId("2", getString(R.string.single)));
        maritalStatusOptions.add(new NamedId("3", getString(R.string.married)));
        maritalStatusOptions.add(new NamedId("4", getString(R.string.engaged)));
        maritalStatusOptions.add(new NamedId("5", getString(R.string.divorced)));
        genderOptions.add(new NamedId("0", getString(R.string.none)));
        genderOptions.add(new NamedId("1", getString(R.string.male)));
        genderOptions.add(new NamedId("2", getString(R.string.female)));

        // A missing type extra yields 0, so the own-profile path is the default.
        if (getIntent().getIntExtra(EXTRA_TYPE_USER, 0) == TYPE_OTHER_USER) {
            // May be null when EXTRA_USER was not supplied; bindUserProfile then searches by
            // EXTRA_USER_ID instead.
            user = getIntent().getParcelableExtra(EXTRA_USER);
            position = getIntent().getStringExtra(EXTRA_USER_POSITION);
            bindUserProfile();
        } else {
            // The action tabs are hidden for the own profile, and init installs no listeners on
            // their icons.
            tabsLayout.setVisibility(View.GONE);
            init();
        }
        // The other user's image takes precedence because user is null on the own profile. An
        // image is expanded only when it is non-empty and not "0"; otherwise a tap does nothing.
        profileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (user != null && user.getImage() != null && !user.getImage().equals("")
                        && !user.getImage().equals("0")) {
                    ImageUtils.animateThumbnailToFull(profileImage, Uri.parse(user.getImage()),
                            R.id.expanded_image, R.id.expanded_image_background, R.id.user_profile_container, ProfileActivity.this);
                } else if (myProfile != null && myProfile.getImage() != null && !myProfile.getImage().equals("")
                        && !myProfile.getImage().equals("0")) {
                    ImageUtils.animateThumbnailToFull(profileImage, Uri.parse(myProfile.getImage()),
                            R.id.expanded_image, R.id.expanded_image_background, R.id.user_profile_container, ProfileActivity.this);

                }

            }
        });

    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Unhandled items return false so the framework's default handling still applies.
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.action_edit:
                // Request code 1 is the one onActivityResult checks before reloading the profile.
                Intent intent = new Intent(this, EditProfileActivity.class);
                startActivityForResult(intent, 1);
                return true;
        }
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_profile, menu);
        // Editing is offered only for the own profile, so the item is hidden when another user is
        // shown.
        if (getIntent().getIntExtra(EXTRA_TYPE_USER, 0) == TYPE_OTHER_USER)
            menu.findItem(R.id.action_edit).setVisible(false);
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Returning from EditProfileActivity: reload the own profile if it was saved
            case 1:
                if (resultCode == RESULT_OK) {
                    // init rereads the preference object, so edits saved by EditProfileActivity
                    // appear without restarting the screen.
                    init();
                }
                break;
            default:
                break;
        }
    }
    /**
     * Fills the header and fields from the stored own account; when no account object is stored,
     * nothing is changed.
     */
    public void init() {
        myProfile = (AccountConfig) AppUtils.getPrefObject("myProfile",
                this, AccountConfig.class);
        if (myProfile != null) {
            // First and last name joined with one space, e.g. "Ann" and "Lee" give the title "Ann
            // Lee".
            collapsingToolbar.setTitle(myProfile.getFirstName() + " " + myProfile.getLastName());

            if (maritalStatusOptions != null) {
                // Linear search that stops at the first id match; an unknown id leaves the
                // layout's default text in place.
                for (int i = 0; i < maritalStatusOptions.size(); i++) {
                    NamedId namedID = maritalStatusOptions.get(i);
                    // The stored marital status id is compared as a string and must be non-null
                    // here.
                    if (myProfile.getIdMaritalStatus().equals(namedID.id)) {
                        maritalStatusValue.setText(namedID.name);
                        break;
                    }
                }
            }
            if (genderOptions != null) {
                for (int i = 0; i < genderOptions.size(); i++) {
                    NamedId namedID = genderOptions.get(i);
                    // Gender ids "0" to "2" map to none, male and female; the stored gender must
                    // be non-null.
                    if (myProfile.getGender().equals(namedID.id)) {
                        genderValue.setText(namedID.name);
                        break;
                    }
                }
            }
            // A null or empty image string means no photo. The profile view then gets a placeholder
            // drawable.
            if (myProfile.getImage() != null && !myProfile.getImage().equals("")) {
                profileImage.setImageURI(Uri.parse(myProfile.getImage()));
                coverImage.setImageURI(Uri.parse(myProfile.getImage()));
            } else {
                profileImage.setImageResource(R.drawable.bg_no_photo);
                coverImage.setImageURI(myProfile.getImage());
            }
            // "0" is treated like an empty date, and the not-available label is shown instead.
            if (myProfile.getDateOfBirth() != null && !myProfile.getDateOfBirth().equals("") &&
                    !myProfile.getDateOfBirth().equals("0")) {
                birthdayValue.setText(myProfile.getDateOfBirth());
            } else
                birthdayValue.setText(getString(R.string.na));

            // The account id string is shown as stored, with no formatting.
            idNumberValue.setText(myProfile.getIdUser());
        }
    }
    /**
     * Two passes are possible: with no user it starts a search whose reply sets user and calls
     * back here, and that second pass takes the else branch.
     */
    public void bindUserProfile() {
        if(user==null){
            // The search runs asynchronously; the views are filled only when its reply calls this
            // method again.
            searchUser(getIntent().getStringExtra(EXTRA_USER_ID));
        }else {
            // The cached row, looked up by the user id as a string, supplies the latest friend,
            // follow and contact statuses over the ones in the Intent.
            UserModel userModel = MessengerDatabase.getUserById(Integer.toString(user.getUserId()));
            if (userModel != null) {
                if(user.getFriendStatus()==1)
                    user.setName(userModel.getName());
                user.setFriendStatus(userModel.getFriendStatus());
                user.setFollowStatus(userModel.getFollowStatus());
                user.setContactStatus(userModel.getContactStatus());
            }
            // Friends with a non-empty name get that name as the title and the full name in the
            // nickname row. The call icon is shown only when the stored account enables VoIP; with
            // no stored account these views are left unchanged.
            if (user.getFriendStatus() == 1 && user.getName() != null &&
                    !user.getName().equals("")) {
                final AccountConfig myAccount = (AccountConfig) AppUtils.getPrefObject
                        ("myProfile", this, AccountConfig.class);
                if (null != myAccount) {
                    if (myAccount.isEnableVoip())
                        callIcon.setVisibility(View.VISIBLE);
                    else
                        callIcon.setVisibility(View.GONE);
                    collapsingToolbar.setTitle(user.getName());
                    nicknameLayout.setVisibility(View.VISIBLE);
                    nicknameValue.setText(user.getFullName());
                }
            } else {
                // Non-friends get no call icon and no nickname row. The title falls back from the
                // full name to first plus last name, and is left unset when either part is null.
                callIcon.setVisibility(View.GONE);
                nicknameLayout.setVisibility(View.GONE);
                if (user.getFullName() != null)
                    collapsingToolbar.setTitle(user.getFullName());
                else {
                    if (null != user.getFirstName() && null != user.getLastName())
                        collapsingToolbar.setTitle(user.getFirstName() + " " + user.getLastName());
                }
            }
            // The integer id is converted for comparison, e.g. 4 becomes "4". Unlike init there is
            // no break, so the last match wins; the ids here are unique, so the result is the
            // same.
            for (int i = 0; i < maritalStatusOptions.size(); i++) {
                NamedId namedID = maritalStatusOptions.get(i);
                if (Integer.toString(user.getMaritalStatusId()).equals(namedID.id)) {
                    maritalStatusValue.setText(namedID.name);
                }
            }
            if (genderOptions != null) {
                for (int i = 0; i < genderOptions.size(); i++) {
                    NamedId namedID = genderOptions.get(i);
                    if (user.getGender().equals(namedID.id)) {
                        genderValue.setText(namedID.name);
                    }
                }
            }

            // With no image there is no else branch, so both image views keep their layout
            // defaults.
            if (user.getImage() != null && !user.getImage().equals("")) {
                profileImage.setImageURI(Uri.parse(user.getImage()));
                coverImage.setImageURI(Uri.parse(user.getImage()));
            }


            if (user.getDateOfBirth() != null && !user.getDateOfBirth().equals("") &&
                    !user.getDateOfBirth().equals("0")) {
                birthdayValue.setText(user.getDateOfBirth());
            } else
                birthdayValue.setText(getString(R.string.na));


            // The like flag is an Integer, so null and 0 both hide the text.
            if (user.getLikedYou() != null && user.getLikedYou() != 0) {
                likeYouText.setVisibility(View.VISIBLE);
            } else
                likeYouText.setVisibility(View.GONE);

            // A null or zero user id hides the whole id row instead of showing an empty value.
            if (user.getUserId() != null && user.getUserId() != 0)
                idNumberValue.setText(Integer.toString(user.getUserId()));
            else
                idNumberLayout.setVisibility(View.GONE);
            // The icon shows the current state: blocked 0 gets the plain icon, any other value
            // gets the active one.
            blockIcon.setImageResource(user.getBlocked() == 0 ? R.drawable.block : R.drawable.block_on);
            callIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (user != null) {
                        // The call is requested as a "make_call" broadcast carrying the user id
                        // under "callphoneNumber"; no activity is started here.
                        Intent callIntent = new Intent("make_call");
                        Bundle callbundle = new Bundle();
                        callbundle.putString("callphoneNumber", user.getUserId().toString());
                        callIntent.putExtras(callbundle);
                        sendBroadcast(callIntent);
                    }
                }
            });

            chatIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent chat = new Intent(ProfileActivity.this, ChatActivity.class);
                    // With FLAG_ACTIVITY_CLEAR_TOP, an existing ChatActivity in the task is
                    // brought forward and the activities above it are removed.
                    chat.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    Bundle b = new Bundle();
                    b.putString("BUNDLE_CONTACT_ID", user.getUserId().toString());
                    // Friends are named by their stored name and others by their full name,
                    // matching the title chosen above.
                    if(user.getFriendStatus()==1)
                        b.putString("BUNDLE_CONTACT_NAME", user.getName());
                    else b.putString("BUNDLE_CONTACT_NAME", user.getFullName());

                    b.putString("BUNDLE_CONTACT_THUMB_URL", user.getImage());
                    b.putString("contact-mo", user.getMsisdn());
                    b.putString("xmpp-server", user.getXmppDomain());
                    b.putString("voip-servers", "");
                    chat.putExtras(b);
                    startActivity(chat);

                }
            });

            blockIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    blockUser(user);
                }
            });

            reportIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // "1" tells the report screen that the user has a real image (non-empty and
                    // not "0"); otherwise "0" is sent.
                    String isImage = "0";
                    if (user.getImage() != null && !user.getImage().equals("")
                            && !user.getImage().equals("0")) {
                        isImage = "1";
                    }
                    openReport(Integer.toString(user.getUserId()), isImage);
                }
            });
            // Runs after the merge above, so the inserted row carries the cached statuses. An
            // insert is issued every time this branch runs.
            saveUserToDb(user);
        }
    }

    /**
     * Toggles the block state on the server and, on success, in the local table, the icon, the
     * model and the caller's result.
     */
    public void blockUser(final UserModel user) {
        progressDialog = ProgressDialog.show(this, "",
                getString(R.string.Loading), true);
        // A cancel makes the dialog's listener cancel the call; Retrofit then delivers onFailure,
        // which shows the error snackbar.
        progressDialog.setCancelable(true);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (pendingCall != null)
                    pendingCall.cancel();
            }
        });
        final AccountConfig myAccount = (AccountConfig) AppUtils.getPrefObject
                ("myProfile", this, AccountConfig.class);
        BlockUserRequest blockUserRequest = new BlockUserRequest();
        blockUserRequest.setBlockedUserId(Integer.toString(user.getUserId()));
        // Assumes the own account object is stored; its id identifies who is blocking.
        blockUserRequest.setUserId(myAccount.getIdUser());
        // Asks for the opposite of the current state: blocked 0 sends "1", and any other value
        // sends "0".
        blockUserRequest.setBlock(user.getBlocked() == 0 ? "1" : "0");

        final String encryptionKey = AppUtils.getPrefString(ApplicationContext.getContext(), "key_enc_dec");
        final Gson gson = new Gson();
        String json = gson.toJson(blockUserRequest).toString();
        // The JSON passes through AppUtils.stripQuotes before encryption, the same step applied to
        // the response body before decrypting.
        String stringRequest = AppUtils.stripQuotes(json);

        //Call API
        try {
            String encrypt = AesCrypto.encrypt(encryptionKey, stringRequest);
            pendingCall = apiService.BlockUser(encrypt);
            pendingCall.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, final Response<String> response) {
                    // Only HTTP 200 is processed; other codes just close the dialog with no
                    // message.
                    if (response.code() == 200) {
                        String responseString = response.body();
                        try {
                            responseString = AppUtils.stripQuotes(responseString);
                            String result = AesCrypto.decrypt(encryptionKey, responseString);
                            StatusResponse statusResponse = gson.fromJson(result, StatusResponse.class);
                            // A status code of "0" is the success case; any other code goes to
                            // ApiHelper.handleErrorCode.
                            if (statusResponse.getStatusCode().getCode().equals("0")) {
                                // The old value is read once so the database, icon and model all
                                // flip from the same state, e.g. blocked 0 gives database 1, the
                                // block_on icon and model 1.
                                int blocked=user.getBlocked();
                                updateBlockedState(user.getUserId().toString(),blocked==0?1:0);
                                blockIcon.setImageResource(blocked==0 ? R.drawable.block_on :R.drawable.block);
                                user.setBlocked(blocked==0?1:0);

                                // The result carries the new blocked value and the caller's
                                // position; it is set only when a position was supplied.
                                if(position!=null){
                                    Intent intent = new Intent();
                                    intent.putExtra("INTENT_KEY_IS_BLOCKED", user.getBlocked());
                                    intent.putExtra("INTENT_KEY_POSITION", position);

                                    setResult(RESULT_OK, intent);
                                }

                            } else {
                                ApiHelper.handleErrorCode(ProfileActivity.this, statusResponse.getStatusCode());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Dismissed on every reply, whatever the status code.
                    if(progressDialog!=null)
                        progressDialog.dismiss();
                }

                @Override
                public void onFailure(Call<String> call, final Throwable t) {
                    SnackbarUtils.showErrorSnackbar(ProfileActivity.this,getString(R.string.error_occured));
                    if(progressDialog!=null)
                        progressDialog.dismiss();
                }

            });
        } catch (Exception e) {
            // An encryption failure means the call is never sent, so the dialog is closed here.
            e.printStackTrace();
            if(progressDialog!=null)
                progressDialog.dismiss();
        }
    }

    /**
     * Both values are passed as string extras, the user id and the "0" or "1" image flag.
     */
    public void openReport(String user_id, String isImage) {
        Intent intent = new Intent(this, ReportActivity.class);
        intent.putExtra("user_id", user_id);
        intent.putExtra("is_image", isImage);
        startActivity(intent);
    }

    /**
     * Updates the stored blocked flag for the first local row whose user_id matches. When that row
     * is marked ymk, observers of the entry URI are also notified.
     */
    public void updateBlockedState(String user_id, int isBlocked) {
        Uri uri = UserColumns.CONTENT_URI;
        int user_db_id = 0;
        boolean isPynk=false;
        ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();
        final Cursor t = getContentResolver().query(uri, null, "user_id = ?",
                new String[]{user_id}, null);
        // If no row matches, nothing is written; a row whose _id is 0 is skipped as well.
        if (t != null && t.moveToNext()) {
            user_db_id = t.getInt(t.getColumnIndex("_id"));
            if (user_db_id != 0) {
                // update the stored user's blocked flag
                operationList.add(ContentProviderOperation.newUpdate(UserColumns.CONTENT_URI.buildUpon()
                        .appendPath(Integer.toString(user_db_id)).build())
                        .withValue("user_isblocked", isBlocked)
                        .build());
                try {
                    // The batch goes to the "com.evmevik.messenger" authority, the same one used by
                    // saveUserToDb.
                    getContentResolver().applyBatch("com.evmevik.messenger", operationList);
                    // The ymk flag is read from the cursor taken before the update, so it reflects
                    // the row as it was when queried.
                    isPynk =  t.getInt(t.getColumnIndex("user_ispymk"))==1;
                    if (isPynk) {
                        ContentResolver cr = getContentResolver();
                        // Passing false for syncToNetwork notifies local observers of EntryColumns
                        // only.
                        cr.notifyChange(EntryColumns.CONTENT_URI, null, false);
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                } catch (OperationApplicationException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Inserts one row per call with every model field. Several columns differ from the model
     * names: friend status goes to user_isfavorite, contact status to user_ismatch, follow status
     * to user_isdiscover and notification status to user_ispymk.
     */
    public void saveUserToDb(UserModel user) {
        ArrayList<ContentProviderOperation> opsList = new ArrayList<ContentProviderOperation>();
        opsList.add(ContentProviderOperation.newInsert(UserColumns.CONTENT_URI)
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
                .withValue("user_isfavorite", user.getFriendStatus())
                .withValue("user_ismatch", user.getContactStatus())
                .withValue("user_isdiscover", user.getFollowStatus())
                .withValue("user_ispymk", user.getNotificationStatus())
                .build());
        try {
            // Failures from the batch are only logged, so the profile still shows when the insert
            // fails.
            getContentResolver().applyBatch("com.evmevik.messenger", opsList);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        }
    }

    /**
     * An empty option shows a snackbar and sends nothing. A null option passes this test and goes
     * into the request.
     */
    public void searchUser(String option){
        if (option != null && option.equals(""))
            SnackbarUtils.showSnackbar(this, getString(R.string.empty_et));
        else {
            progressDialog = ProgressDialog.show(ProfileActivity.this, "",
                    getString(R.string.Loading), true);
            progressDialog.setCancelable(true);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (pendingCall != null)
                        pendingCall.cancel();
                }
            });
            final AccountConfig myAccount = (AccountConfig) AppUtils.getPrefObject
                    ("myProfile", ProfileActivity.this, AccountConfig.class);
            ChannelOptionRequest searchRequest = new ChannelOptionRequest();
            // Assumes the own account object is stored; its id is sent with the search option.
            searchRequest.setUserId(myAccount.getIdUser());
            searchRequest.setOption(option);
            final String encryptionKey = AppUtils.getPrefString(ApplicationContext.getContext(), "key_enc_dec");
            final Gson gson = new Gson();
            String json = gson.toJson(searchRequest).toString();
            String stringRequest = AppUtils.stripQuotes(json);
            //Call API
            try {
                String encrypt = AesCrypto.encrypt(encryptionKey, stringRequest);
                pendingCall = apiService.Search(encrypt);
                pendingCall.enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, final Response<String> response) {
                        if (response.code() == 200) {
                            String responseString = response.body();
                            try {
                                responseString = AppUtils.stripQuotes(responseString);
                                String result = AesCrypto.decrypt(encryptionKey, responseString);
                                UserListResponse userListResponse = gson.fromJson(result, UserListResponse.class);
                                if (userListResponse.getStatusCode().getCode().equals("0")) {

                                    // The first result becomes the shown user, and bindUserProfile
                                    // runs again on the non-null path. An empty results list
                                    // throws here, and the exception is caught and logged below.
                                    user = userListResponse.getResults().get(0);
                                      bindUserProfile();
                                } else {
                                    ApiHelper.handleErrorCode(ProfileActivity.this, userListResponse.getStatusCode());
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // Dismissed after any reply, including non-200 codes and parsing errors.
                        if (progressDialog != null)
                            progressDialog.dismiss();
                    }

                    @Override
                    public void onFailure(Call<String> call, final Throwable t) {
                        if (progressDialog != null)
                            progressDialog.dismiss();

                        // The dialog is closed before the error snackbar is shown, on network
                        // failures and on cancels.
                        SnackbarUtils.showErrorSnackbar(ProfileActivity.this,getString(R.string.error_occured));

                    }

                });
            } catch (Exception e) {
                if (progressDialog != null)
                    progressDialog.dismiss();
                e.printStackTrace();
            }
        }
    }

}
