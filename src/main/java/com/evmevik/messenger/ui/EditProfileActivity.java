/*
 * Lets the signed-in user edit the stored profile (names, birthday, gender, marital status and
 * photo), and can prefill it from Facebook, Google+ or LinkedIn. init reads the saved
 * AccountConfig from preferences, fills the views and wires every listener. Each social sign-in
 * ends in populateProfile, which fills the name fields and loads the photo through Fresco; a
 * postprocessor then uploads the decoded bitmap. Photo picking runs through onActivityResult by
 * request code: 1 is the gallery, 2 the camera, 3 the crop screen and 0 a Google connection
 * resolution. save validates the fields, encrypts them as JSON with the session key, sends them
 * through Retrofit and, when the server reports success, updates the stored profile.
 */
package com.evmevik.messenger.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.Hala.Messenger.R;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.Profile;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.BasePostprocessor;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.Scopes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.google.gson.Gson;
import com.evmevik.messenger.ApplicationContext;
import com.evmevik.messenger.BaseActivity;
import com.evmevik.messenger.InternalStorageContentProvider;
import com.evmevik.messenger.MainActivity;
import com.evmevik.messenger.adapters.ItemSpinnerAdapter;
import com.evmevik.messenger.chat.MediaHelper;
import com.evmevik.messenger.connectivity.ApiHelper;
import com.evmevik.messenger.connectivity.MyApiEndpointInterface;
import com.evmevik.messenger.connectivity.NetworkChecker;
import com.evmevik.messenger.connectivity.ProfilePicUploadTask;
import com.evmevik.messenger.model.AccountConfig;
import com.evmevik.messenger.model.NamedId;
import com.evmevik.messenger.model.StatusResponse;
import com.evmevik.messenger.model.UserDetails;
import com.evmevik.messenger.utils.AesCrypto;
import com.evmevik.messenger.utils.AppUtils;
import com.evmevik.messenger.utils.SnackbarUtils;
import com.linkedin.platform.APIHelper;
import com.linkedin.platform.LISessionManager;
import com.linkedin.platform.errors.LIApiError;
import com.linkedin.platform.errors.LIAuthError;
import com.linkedin.platform.listeners.ApiListener;
import com.linkedin.platform.listeners.ApiResponse;
import com.linkedin.platform.listeners.AuthListener;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EditProfileActivity extends BaseActivity implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    /**
     * Set by ensureAppFolder to the app folder, on external storage when it is mounted and under
     * the internal files directory otherwise.
     */
    public static File mFile;
    /**
     * Relative folder under the storage root that holds the temporary photo. It is built from the
     * app name resource when the class loads, through the application context.
     */
    public static final String appFolder = ApplicationContext.getContext().getString(R.string.app_name) + "/";
    /**
     * Path of the photo file that the camera writes and the gallery copy lands in. It is then
     * handed to CropImage and later decoded for upload; captureImageFromCamera and
     * onActivityResult both reassign it.
     */
    private File tempPhotoFile;
    AccountConfig myProfile;
    Dialog dialog;
    ProgressDialog progressDialog;
    MyApiEndpointInterface apiEndpoint;
    /**
     * Most recent save request, kept so that cancelling the progress dialog can cancel it.
     */
    Call<String> pendingCall;
    private GoogleApiClient googleApiClient;
    /**
     * Request codes for runtime permission prompts; onRequestPermissionsResult matches
     * accountsPermissionRequest and storagePermissionRequest. Activity results use the separate
     * literal codes 0 to 3.
     */
    int accountsPermissionRequest = 1, cameraRequest = 2, storagePermissionRequest = 3, extraRequest = 4;
    /**
     * True while a Google resolution activity is showing, so that further connection failures do
     * not launch a second one.
     */
    private boolean resolutionPending = false;
    /**
     * Set only when the user taps the Google button. onConnectionFailed ignores failures while it
     * is false, so that reconnects the user did not ask for never open a resolution screen.
     */
    private boolean googleConnectRequested = false;

    /**
     * Read by the Facebook login callback: a cancelled login shows the error dialog only when this
     * is not NONE, and errors reset it to NONE.
     */
    public enum PendingAction {
        NONE,
        POST_PHOTO,
        POST_STATUS_UPDATE
    }

    public PendingAction pendingAction = PendingAction.NONE;
    /**
     * Receives the Facebook login results that onActivityResult forwards, and passes them to the
     * callback registered in init.
     */
    public CallbackManager facebookCallbackManager = CallbackManager.Factory.create();
    /**
     * birthday holds the "dd/MM/yyyy" text read and written by DatePickerFragment. The three ids
     * start empty, are filled by the social sign-ins and are sent unchanged by save.
     */
    String birthday, linkedinId = "", facebookId = "", googleId = "";
    /**
     * Guards the birthday click listener so that only one date picker is open at a time.
     */
    boolean datePickerEnabled = true;

    /**
     * Date picker dialog that writes straight back into the activity through the reference passed
     * to its constructor; that constructor with an argument is why the lint check is suppressed.
     * It opens on the stored birthday, or otherwise thirteen years back, and accepts only dates
     * older than thirteen years.
     */
    @SuppressLint("ValidFragment")
    public static class DatePickerFragment extends DialogFragment
            implements DatePickerDialog.OnDateSetListener {

        final EditProfileActivity activity;

        public DatePickerFragment(EditProfileActivity activity) {
            this.activity = activity;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Cleared as soon as the dialog is built and set back to true when it closes, so the
            // birthday click listener opens no second picker while one is showing.
            activity.datePickerEnabled = false;
            // Use the current date as the default date in the picker
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);
            String birthday = activity.birthday;
            // "0", the placeholder text or an empty string all mean no birthday, so the picker
            // opens thirteen years and one day before today. For example, on 15 March 2024 it
            // opens at 14 March 2011.
            if (birthday.equals("0") || birthday.equals(getString(R.string.date_of_birth)) || birthday.equals("")) {
                day--;
                year = year - 13;
            } else {
                // Stored birthdays are "dd/MM/yyyy". For example, "05/09/1990" gives day 5, month
                // 9 and year 1990, and month is then lowered to 8 because Calendar months start at
                // zero.
                String[] dateComponents = birthday.split("/");
                day = Integer.parseInt(dateComponents[0]);
                month = Integer.parseInt(dateComponents[1]);
                year = Integer.parseInt(dateComponents[2]);
                month--;
            }
            // Create a new instance of DatePickerDialog and return it
            return new DatePickerDialog(getActivity(), this, year, month, day);
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);
            activity.datePickerEnabled = true;
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            Calendar currentDate = Calendar.getInstance();
            Calendar userAge = Calendar.getInstance();
            userAge.set(year, month, day);
            currentDate.add(Calendar.YEAR, -13);
            if (userAge.getTimeInMillis() < currentDate.getTimeInMillis()) {
                // Turns the zero-based month back into one-based and zero-pads the day and month.
                // For example, year 2005, month 0, day 7 becomes "07/01/2005", the same format the
                // parse branch above reads.
                month++;
                String dayText = Integer.toString(day);
                String monthText = Integer.toString(month);
                if (month < 10) {
                    monthText = "0" + month;
                }
                if (day < 10) {
                    dayText = "0" + day;
                }
                activity.birthday = dayText + "/" + monthText + "/" + year;
                activity.setBirthdayText(dayText + "/" + monthText + "/" + year);
                activity.datePickerEnabled = true;
            } else {
                // A date that is too recent leaves birthday and the label unchanged and only shows
                // an error.
                SnackbarUtils.showErrorSnackbar(getActivity(), getString(R.string.valid_date));
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.actionback);
        toolbar.setTitle("");
        // The endpoint is created before init, because save uses it and can only be reached after
        // init has wired the views.
        apiEndpoint = ApiHelper.createApiEndpoint();
        init();
    }

    /**
     * Scopes requested when the LinkedIn session starts: the basic profile and the email address.
     */
    static com.linkedin.platform.utils.Scope linkedInScope() {
        return com.linkedin.platform.utils.Scope.build(
                com.linkedin.platform.utils.Scope.R_BASICPROFILE,
                com.linkedin.platform.utils.Scope.R_EMAILADDRESS);
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        googleConnectRequested = false;
        if (Plus.PeopleApi.getCurrentPerson(googleApiClient) != null) {
            Person currentUser = Plus.PeopleApi.getCurrentPerson(googleApiClient);
            String fullName = currentUser.getDisplayName();
            String googlePlusId = currentUser.getId();
            String photo = currentUser.getImage().getUrl();
            currentUser.getUrl();
            Plus.AccountApi.getAccountName(googleApiClient);
            // Splits the display name at the first space only. For example, "Ana Maria Lopez"
            // gives first name "Ana" and last name "Maria Lopez".
            String tokens[] = fullName.split(" ", 2);
            String firstName = tokens[0];
            // A display name without a space has no last name part
            String lastName = tokens.length > 1 ? tokens[1] : "";
            // Records the Google id so that save sends it with the profile.
            googleId = googlePlusId;
            populateProfile(googlePlusId, firstName, lastName, photo);
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        if (!resolutionPending && googleConnectRequested) {
            if (connectionResult.hasResolution()) {
                try {
                    connectionResult.startResolutionForResult(this, 0);
                    resolutionPending = true;
                } catch (IntentSender.SendIntentException e) {
                    // When the resolution intent cannot be sent, the code clears the pending flag
                    // and simply tries to connect again.
                    resolutionPending = false;
                    googleApiClient.connect();
                }
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // googleApiClient is always built in init, which onCreate calls, so it exists by the time
        // the activity stops.
        googleApiClient.disconnect();
    }

    /**
     * The flag is set before connect so that onConnectionFailed knows any failure that follows was
     * requested by the user.
     */
    final void connectGoogleClient() {
        googleConnectRequested = true;
        googleApiClient.connect();
    }

    /**
     * Must run after setContentView, because every view getter calls findViewById. It also builds
     * googleApiClient, which onStop and the result handlers depend on.
     */
    public void init() {
        myProfile = (AccountConfig) AppUtils.getPrefObject("myProfile", EditProfileActivity.this, AccountConfig.class);
        ArrayList<NamedId> genders = new ArrayList<>();
        ArrayList<NamedId> statuses = new ArrayList<>();
        // The ids are the codes that save sends to the server and that the stored profile is
        // compared against: marital statuses use 1 to 5 and genders use 0 to 2.
        statuses.add(new NamedId("1", getString(R.string.none)));
        statuses.add(new NamedId("2", getString(R.string.single)));
        statuses.add(new NamedId("3", getString(R.string.married)));
        statuses.add(new NamedId("4", getString(R.string.engaged)));
        statuses.add(new NamedId("5", getString(R.string.divorced)));
        genders.add(new NamedId("0", getString(R.string.none)));
        genders.add(new NamedId("1", getString(R.string.male)));
        genders.add(new NamedId("2", getString(R.string.female)));
        final ItemSpinnerAdapter statusAdapter = new ItemSpinnerAdapter();
        final ItemSpinnerAdapter genderAdapter = new ItemSpinnerAdapter();
        statusAdapter.addAll(statuses);
        genderAdapter.addAll(genders);
        getMaritalStatusSpinner().setAdapter(statusAdapter);
        getGenderSpinner().setAdapter(genderAdapter);
        // The fields are prefilled and the spinner listeners attached only when a profile has been
        // stored; otherwise the form starts blank.
        if (myProfile != null) {
            getFirstNameField().setText(myProfile.getFirstName());
            getLastNameField().setText(myProfile.getLastName());
            // Selects the entry whose id equals the stored gender and also tells the adapter that
            // position, so the adapter and the spinner agree on which entry is marked.
            for (int ij = 0; ij < genders.size(); ij++) {
                if (myProfile.getGender().equals(genders.get(ij).id)) {
                    getGenderSpinner().setSelection(ij);
                    genderAdapter.setSelectedPosition(ij);
                }
            }
            getGenderSpinner().setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    genderAdapter.setSelectedPosition(position);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
            for (int ik = 0; ik < statuses.size(); ik++) {
                if (myProfile.getIdMaritalStatus().equals(statuses.get(ik).id)) {
                    getMaritalStatusSpinner().setSelection(ik);
                    statusAdapter.setSelectedPosition(ik);
                }
            }
            getMaritalStatusSpinner().setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    statusAdapter.setSelectedPosition(position);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
            // An image value of "0" or an empty string means there is no photo; the chooser dialog
            // uses the same test to decide whether to show its clear option.
            if (myProfile.getImage() != null) {
                if (!(myProfile.getImage().equals("0") || myProfile.getImage().equals(""))) {
                    Uri imageUri = Uri.parse(myProfile.getImage());
                    this.getProfileCoverView().setImageURI(imageUri);
                }
            }

            getIdNumberView().setText(myProfile.getIdUser());
            // Copied into the field so the date picker opens on the stored date. An empty birthday
            // shows the placeholder text, which both the picker and save treat as no date.
            birthday = myProfile.getDateOfBirth();
            getBirthdayView().setText(birthday.equals("") ? getString(R.string.date_of_birth) : myProfile.getDateOfBirth());
        }
        getBirthdayView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (datePickerEnabled) {
                    showDatePickerDialog(v);
                }

            }
        });
        // From API 23 the photo chooser needs permission to write external storage, where a result
        // of 0 means granted. Otherwise the permission is requested, and
        // onRequestPermissionsResult opens the chooser if the user grants it.
        this.getProfileCoverView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= 23) {
                    if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == 0) {
                        showPhotoChooserDialog();
                    } else {
                        if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            SnackbarUtils.showLongSnackbar(EditProfileActivity.this, getResources().getString(R.string.permission_storage));
                        }
                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, storagePermissionRequest);
                    }
                } else {
                    showPhotoChooserDialog();
                }
            }
        });

        // After a Facebook login, the form is first filled from the cached Profile with a 400 by
        // 400 picture when one is available. A Graph "me" request then fills it again with the
        // large picture; only that second step records facebookId.
        LoginManager.getInstance().registerCallback(facebookCallbackManager,
                new FacebookCallback<LoginResult>() {

                    @Override
                    public void onSuccess(final LoginResult loginResult) {
                        Profile profile = Profile.getCurrentProfile();
                        if (profile != null) {
                            String id = profile.getId();
                            final String first_name = profile.getFirstName();
                            profile.getMiddleName();
                            final String last_name = profile.getLastName();
                            profile.getName();
                            String image_url = profile.getProfilePictureUri(400, 400).toString();
                            populateProfile(id, first_name, last_name, image_url);
                        }
                        GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                            @Override
                            public void onCompleted(JSONObject object, GraphResponse response) {
                                object.optString("email");
                                String id = object.optString("id");
                                String imageUrl = object.optJSONObject("picture").optJSONObject("data").optString("url");
                                String firstName, lastName;
                                firstName = object.optString("first_name");
                                lastName = object.optString("last_name");
                                facebookId = id;
                                populateProfile(facebookId, firstName, lastName, imageUrl);
                            }

                        });

                        // Request parameters
                        Bundle parameters = new Bundle();
                        // Asks Graph for the large picture, the names and the email; the callback
                        // reads picture.data.url, first_name and last_name from the reply.
                        parameters.putString("fields", "picture.type(large),id,first_name,last_name,email");
                        request.setParameters(parameters);
                        request.executeAsync();
                    }

                    @Override
                    public void onCancel() {
                        if (pendingAction != PendingAction.NONE) {
                            showErrorDialog();
                            pendingAction = PendingAction.NONE;
                        }
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        showErrorDialog();
                        pendingAction = PendingAction.NONE;
                    }

                    private void showErrorDialog() {
                        new AlertDialog.Builder(EditProfileActivity.this)
                                .setTitle(R.string.cancel)
                                .setMessage("Unable to perform selected action")
                                .setPositiveButton(R.string.ok, null)
                                .show();
                    }
                });

        // When a Facebook access token already exists, login is skipped and Graph is asked for the
        // user's own fields directly. Otherwise a login starts if the network is up, and its
        // result comes back through onActivityResult to the callback registered above.
        getFacebookButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AccessToken currentAccessToken = AccessToken.getCurrentAccessToken();
                if (currentAccessToken != null) {
                    HttpMethod meGet = HttpMethod.GET;
                    // Request parameters
                    String graphPath = "/" + currentAccessToken.getUserId();
                    Bundle params = new Bundle();
                    params.putString("fields", "picture.type(large)" +
                            ",id,email,first_name,gender,last_name,link,name");

                    new GraphRequest(
                            AccessToken.getCurrentAccessToken(),
                            graphPath,
                            params,
                            meGet,
                            new GraphRequest.Callback() {
                                public void onCompleted(GraphResponse response) {
                                    // The error snackbar is posted through MediaHelper onto the
                                    // main thread before it touches the UI.
                                    if (response.getError() != null) {
                                        MediaHelper.postToMainThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                SnackbarUtils.showErrorSnackbar(EditProfileActivity.this, getString(R.string.error_occured));
                                            }
                                        });
                                    } else {
                                        JSONObject object = response.getJSONObject();
                                        object.optString("email");
                                        String id = object.optString("id");
                                        String imageUrl = object.optJSONObject("picture").optJSONObject("data").optString("url");
                                        String firstName, lastName;
                                        firstName = object.optString("first_name");
                                        lastName = object.optString("last_name");
                                        facebookId = id;
                                        populateProfile(facebookId, firstName, lastName, imageUrl);
                                    }
                                }
                            }
                    ).executeAsync();
                } else {
                    if (new NetworkChecker(EditProfileActivity.this).isConnected()) {

                        LoginManager.getInstance().logInWithReadPermissions(EditProfileActivity.this,
                                Arrays.asList("public_profile", "email", "user_birthday"));
                    } else {
                        SnackbarUtils.showErrorSnackbar(EditProfileActivity.this, getString(R.string.no_connection));
                    }
                }
            }
        });

        // Built here but connected only through connectGoogleClient or after a resolution returns,
        // so creating the activity does not start a sign-in.
        googleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Plus.API)
                .addScope(new Scope(Scopes.PROFILE))
                .addScope(new Scope(Scopes.EMAIL))
                .addScope(new Scope(Scopes.PLUS_LOGIN))
                .build();
        // Checks the network first, then on API 23 and later asks for the accounts permission
        // before connecting; the permission result handler connects if it is granted.
        getGooglePlusButton().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (new NetworkChecker(EditProfileActivity.this).isConnected()) {
                    if (Build.VERSION.SDK_INT >= 23) {
                        if (checkSelfPermission(Manifest.permission.GET_ACCOUNTS) == PackageManager.PERMISSION_GRANTED) {
                            connectGoogleClient();
                        } else {
                            if (shouldShowRequestPermissionRationale(Manifest.permission.GET_ACCOUNTS)) {
                                SnackbarUtils.showLongSnackbar(EditProfileActivity.this, getResources().getString(R.string.permission_accounts));
                            }
                            requestPermissions(new String[]{Manifest.permission.GET_ACCOUNTS}, accountsPermissionRequest);
                        }
                    } else {
                        connectGoogleClient();
                    }

                } else {
                    SnackbarUtils.showErrorSnackbar(EditProfileActivity.this, getString(R.string.no_connection));
                }

            }
        });
        getLinkedinButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (new NetworkChecker(EditProfileActivity.this).isConnected()) {
                    // Starts a LinkedIn session with the profile and email scopes, and on success
                    // requests the user's id, names and picture URL. Authentication and API errors
                    // are ignored without a message.
                    LISessionManager.getInstance(getApplicationContext()).init(EditProfileActivity.this, linkedInScope(), new AuthListener() {
                        @Override
                        public void onAuthSuccess() {
                            APIHelper.getInstance(getApplicationContext()).getRequest(EditProfileActivity.this, "https://api.linkedin.com/v1/people/~:(id,first-name,last-name,public-profile-url,email-address,picture-url)", new ApiListener() {
                                @Override
                                public void onApiSuccess(ApiResponse result) {
                                    JSONObject linkedInResponse = result.getResponseDataAsJson();
                                    // An empty photo URL makes populateProfile skip the image
                                    String linkedInId = "", firstName = "", lastName = "", photoUrl = "";
                                    // Any field missing from the reply stays an empty string, so
                                    // the name fields can be cleared and the image is skipped.
                                    if (linkedInResponse.has("id")) {
                                        linkedInId = linkedInResponse.optString("id");
                                    }
                                    if (linkedInResponse.has("firstName")) {
                                        firstName = linkedInResponse.optString("firstName");
                                    }
                                    if (linkedInResponse.has("lastName")) {
                                        lastName = linkedInResponse.optString("lastName");
                                    }
                                    if (linkedInResponse.has("pictureUrl")) {
                                        photoUrl = linkedInResponse.optString("pictureUrl");
                                    }
                                    populateProfile(linkedInId, firstName, lastName, photoUrl);
                                }

                                @Override
                                public void onApiError(LIApiError error) {
                                }
                            });
                        }

                        @Override
                        public void onAuthError(LIAuthError error) {
                        }
                    }, true);
                } else {
                    SnackbarUtils.showErrorSnackbar(EditProfileActivity.this, getString(R.string.no_connection));
                }

            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_edit_profile, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ok = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.action_save:
                save();
                break;
            default:
                ok = false;
                break;
        }
        return ok;
    }

    /**
     * Each getter looks its view up again on every call, so these work only after setContentView.
     */
    public AppCompatEditText getFirstNameField() {
        return (AppCompatEditText) findViewById(R.id.firstname_value);
    }

    public AppCompatEditText getLastNameField() {
        return (AppCompatEditText) findViewById(R.id.lastname_value);
    }

    public AppCompatTextView getIdNumberView() {
        return (AppCompatTextView) findViewById(R.id.id_number_value);
    }

    public AppCompatTextView getBirthdayView() {
        return (AppCompatTextView) findViewById(R.id.birthday_value);
    }

    public Spinner getMaritalStatusSpinner() {
        return (Spinner) findViewById(R.id.marital_status_spinner);
    }

    public Spinner getGenderSpinner() {
        return (Spinner) findViewById(R.id.gender_spinner);
    }

    public ImageView getFacebookButton() {
        return (ImageView) findViewById(R.id.facebook);
    }

    public ImageView getLinkedinButton() {
        return (ImageView) findViewById(R.id.linkedin);
    }

    public ImageView getGooglePlusButton() {
        return (ImageView) findViewById(R.id.google_plus);
    }

    public SimpleDraweeView getProfileCoverView() {
        return (SimpleDraweeView) findViewById(R.id.profile_cover);
    }

    public void showDatePickerDialog(View v) {
        // The activity passes itself in so that the chosen date is written straight to birthday
        // and the label.
        DialogFragment newFragment = new DatePickerFragment(this);
        newFragment.show(getSupportFragmentManager(), "datePicker");
    }

    public void setBirthdayText(String dob) {
        getBirthdayView().setText(dob);
    }

    /**
     * Builds a fresh dialog on each call and keeps it in a field so the option handlers can
     * dismiss it. The stored profile is read again to decide whether the clear option appears.
     */
    public void showPhotoChooserDialog() {
        dialog = new Dialog(EditProfileActivity.this, R.style.ThemeDialogCustom);
        LayoutInflater inflater = getLayoutInflater();
        View dialogLayout = inflater.inflate(R.layout.dialog_profile_pic_chooser, null);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(dialogLayout);
        TextView gallery = (TextView) dialogLayout.findViewById(R.id.Gallery), camera = (TextView) dialogLayout.findViewById(R.id.Camera), clear = (TextView) dialogLayout.findViewById(R.id.clearImage);
        AccountConfig myProfile = (AccountConfig) AppUtils.getPrefObject("myProfile", EditProfileActivity.this, AccountConfig.class);
        if (myProfile.getImage() != null) {
            if (!(myProfile.getImage().equals("") || myProfile.getImage().equals("0"))) {
                clear.setVisibility(View.VISIBLE);
            } else {
                clear.setVisibility(View.GONE);
            }
        } else {
            clear.setVisibility(View.GONE);
        }
        gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickImageFromGallery();
                dialog.dismiss();
            }
        });
        camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                captureImageFromCamera();
                dialog.dismiss();
            }
        });
        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the photo starts an upload task with a null bitmap and the flag "1",
                // where photo uploads pass a bitmap and "0". The progress dialog is handed to the
                // task.
                if (new NetworkChecker(EditProfileActivity.this).isConnected()) {
                    progressDialog = ProgressDialog.show(EditProfileActivity.this, "", getString(R.string.Loading), true);
                    ProfilePicUploadTask uploadTask = new ProfilePicUploadTask(EditProfileActivity.this, null, AppUtils.getPrefString(
                            getApplicationContext(), "user_id"), "1", progressDialog);
                    uploadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    dialog.dismiss();
                } else {
                    SnackbarUtils.showErrorSnackbar(EditProfileActivity.this, getString(R.string.no_connection));
                }
            }
        });
        dialog.show();
    }

    /**
     * The result comes back under request code 1, and onActivityResult copies the picked image
     * into the temp file before cropping.
     */
    final void pickImageFromGallery() {
        Intent gallery = new Intent(Intent.ACTION_PICK);

        gallery.setType("image/*");
        startActivityForResult(gallery, 1);
    }

    /**
     * Asks the camera to write its picture to the temp file on external storage, or to the app's
     * content provider URI when storage is not mounted. The result returns under request code 2.
     * If no camera app exists, the error is only logged.
     */
    final void captureImageFromCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri mImageCaptureUri;

        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            tempPhotoFile = new File(Environment.getExternalStorageDirectory()
                    .toString() + "/" + appFolder + "temp_photo.jpg");
            mImageCaptureUri = Uri.fromFile(tempPhotoFile);
        } else {
            mImageCaptureUri = InternalStorageContentProvider.CONTENT_URI;
        }
        try {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
            intent.putExtra("return-data", true);

            startActivityForResult(intent, 2);
        } catch (ActivityNotFoundException e) {
            Log.d("crop", "cannot take picture", e);
        }
    }

    /**
     * The name fields are always overwritten, even with empty strings, while an empty image URL
     * skips the photo. Fresco calls the postprocessor with the decoded bitmap, and the
     * postprocessor starts an upload of that bitmap, so showing a social photo also uploads it as
     * the profile picture.
     */
    public void populateProfile(String id, final String first_name, final String last_name, String image_url) {
        Uri uri = Uri.parse(image_url);
        getFirstNameField().setText(first_name);
        getLastNameField().setText(last_name);
        if (!image_url.equals("")) {
            BasePostprocessor redMeshPostprocessor = new BasePostprocessor() {
                @Override
                public String getName() {
                    return "redMeshPostprocessor";
                }

                @Override
                public void process(Bitmap bitmap) {
                    ProfilePicUploadTask uploadTask = new ProfilePicUploadTask(EditProfileActivity.this, bitmap, AppUtils.getPrefString(
                            getApplicationContext(), "user_id"), "0", progressDialog);
                    uploadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            };

            // The old controller is passed in so Fresco can reuse it when it replaces the image on
            // the cover view.
            ImageRequest request = ImageRequestBuilder
                    .newBuilderWithSource(uri)
                    .setPostprocessor(redMeshPostprocessor)
                    .build();
// instantiate the controller
            PipelineDraweeController controller =
                    (PipelineDraweeController) Fresco.newDraweeControllerBuilder()
                            .setImageRequest(request)
                            .setOldController(this.getProfileCoverView().getController())
                            .build();
            this.getProfileCoverView().setController(controller);
        }

    }

    /**
     * Reads the stored profile again and shows a progress dialog that can be cancelled; cancelling
     * it cancels the Retrofit call. Both names need at least two characters, so "Al" passes and
     * "A" stops with a message.
     */
    public void save() {
        final AccountConfig myProfile = (AccountConfig) AppUtils.getPrefObject("myProfile", EditProfileActivity.this, AccountConfig.class);
        progressDialog = ProgressDialog.show(this, "", getString(R.string.Loading), true);
        progressDialog.setCancelable(true);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (pendingCall != null) {
                    pendingCall.cancel();
                }
            }
        });
        if (getFirstNameField().getText().toString().length() < 2) {
            SnackbarUtils.showSnackbar(this, getString(R.string.more_characters_firstname));
            progressDialog.dismiss();
        } else if (getLastNameField().getText().toString().length() < 2) {
            SnackbarUtils.showSnackbar(this, getString(R.string.more_characters_lastname));
            progressDialog.dismiss();
        } else {

            final UserDetails details = new UserDetails();
            final Gson gson = new Gson();
            details.setFirstName(getFirstNameField().getText().toString());
            details.setLastName(getLastNameField().getText().toString());
            // The placeholder text is sent as an empty date. Gender and marital status are sent as
            // the ids of the selected NamedId entries.
            details.setDateOfBirth(getBirthdayView().getText().toString().equals(getString(R.string.date_of_birth)) ? "" : getBirthdayView().getText().toString());
            details.setGender(((NamedId) getGenderSpinner().getSelectedItem()).id);
            details.setMaritalStatus(((NamedId) getMaritalStatusSpinner().getSelectedItem()).id);
            details.setUserId(myProfile.getIdUser());
            details.setLinkedInId(linkedinId);
            details.setFacebookId(facebookId);
            details.setGoogleId(googleId);
            // The JSON has its quotes removed by stripQuotes and is then encrypted with the
            // session key stored under "key_enc_dec". The same key decrypts the reply.
            final String sessionKey = AppUtils.getPrefString(ApplicationContext.getContext(), "key_enc_dec");
            String jsonDetails = gson.toJson(details).toString();
            jsonDetails = AppUtils.stripQuotes(jsonDetails);
            try {
                String encryptedData = AesCrypto.encrypt(sessionKey, jsonDetails);
                pendingCall = apiEndpoint.setProfile(encryptedData);
                pendingCall.enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        // Only HTTP 200 is handled. Its body is stripped, decrypted and parsed
                        // into a StatusResponse, where code "0" means success. Any other code goes
                        // to ApiHelper.handleErrorCode.
                        if (response.code() == 200) {
                            String responseString = response.body();
                            try {
                                String decryptedData;
                                responseString = AppUtils.stripQuotes(responseString);
                                decryptedData = AesCrypto.decrypt(sessionKey, responseString);
                                StatusResponse statusResponse = gson.fromJson(decryptedData, StatusResponse.class);
                                if (statusResponse.getStatusCode().getCode().equals("0")) {
                                    // Copies the sent values into the stored profile and saves it,
                                    // so init shows them the next time the screen opens.
                                    myProfile.setFirstName(details.getFirstName());
                                    myProfile.setLastName(details.getLastName());
                                    myProfile.setDateOfBirth(details.getDateOfBirth());
                                    myProfile.setGender(details.getGender());
                                    myProfile.setIdMaritalStatus(details.getMaritalStatus());
                                    AppUtils.putPrefObject(myProfile, "myProfile", EditProfileActivity.this);
                                    // When registration is already complete, the activity finishes
                                    // with RESULT_OK for its caller. Otherwise it writes the
                                    // completion marker and opens MainActivity instead.
                                    if (AppUtils.getPrefString(EditProfileActivity.this, "reg_status").equals("completed")) {
                                        Intent returnIntent = new Intent();
                                        setResult(RESULT_OK, returnIntent);
                                        finish();
                                    } else {
                                        AppUtils.putPrefString(EditProfileActivity.this, "completed", "reg_status");
                                        Intent goToMain = new Intent(EditProfileActivity.this, MainActivity.class);
                                        startActivity(goToMain);
                                        finish();
                                    }
                                } else {

                                    ApiHelper.handleErrorCode(EditProfileActivity.this, statusResponse.getStatusCode());
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        // The progress dialog is dismissed after every response, including non-200
                        // replies and parse failures.
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        SnackbarUtils.showErrorSnackbar(EditProfileActivity.this, getString(R.string.error_occured));
                    }

                });
            } catch (Exception e) {
                // The dialog is dismissed here too, so a failure to encrypt or send does not leave
                // it showing.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                e.printStackTrace();
            }

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        LISessionManager.getInstance(getApplicationContext()).onActivityResult(this, requestCode, resultCode, data);
        // Code 0 is the Google resolution. If it was not completed, the request flag is cleared so
        // that the reconnect cannot open the resolution screen again; the client reconnects either
        // way.
        if (requestCode == 0) {
            if (resultCode != RESULT_OK) {
                googleConnectRequested = false;
            }
            resolutionPending = false;
            googleApiClient.connect();
        }

        // Makes sure the folder exists and sets the temp file path before the gallery copy (code
        // 1) writes to it and the crop result (code 3) reads it.
        ensureAppFolder();
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            tempPhotoFile = new File(Environment.getExternalStorageDirectory()
                    .toString() + "/" + appFolder + "temp_photo.jpg");
        } else {
            tempPhotoFile = new File(getFilesDir().toString() + "/"
                    + appFolder + "temp_photo.jpg");
        }
        // Facebook login results come through here and reach the callback registered in init.
        facebookCallbackManager.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {

            switch (requestCode) {
                case 2:

                    // The camera has already written the temp file, so cropping can start at once.
                    startCropImage();
                    break;
                case 1:

                    // photo from gallery
                    try {
                        // Copies the picked image into the temp file so the crop screen works on a
                        // local path. Any failure is logged and cropping is not started.
                        InputStream inputStream = getContentResolver()
                                .openInputStream(data.getData());
                        FileOutputStream fileOutputStream = new FileOutputStream(
                                tempPhotoFile);
                        copyStream(inputStream, fileOutputStream);
                        fileOutputStream.close();
                        inputStream.close();
                        startCropImage();
                    } catch (Exception e) {
                        Log.e("crop", "Error while creating temp file", e);
                    }
                    break;
                case 3:
                    // The crop screen returns the path it was given. The cover shows that path,
                    // and the temp file is decoded and uploaded with the flag "0".
                    final String path = data.getStringExtra("image-path");
                    if (path != null) {
                        Uri imageUri = Uri.parse(path);
                        this.getProfileCoverView().setImageURI(imageUri);
                        Bitmap bitmap = BitmapFactory.decodeFile(tempPhotoFile.getPath());
                        ProfilePicUploadTask uploadTask = new ProfilePicUploadTask(this, bitmap, AppUtils.getPrefString(
                                getApplicationContext(), "user_id"), "0", progressDialog);
                        uploadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                    break;

            }
        }
    }

    /**
     * Copies in chunks of up to 1024 bytes until read returns -1. For example, 2500 bytes are
     * written as 1024, 1024 and 452. The streams are not closed here; the caller does that.
     */
    public static void copyStream(InputStream input, OutputStream output)
            throws IOException {

        byte[] buffer = new byte[1024];
        int bytesRead;
        while ((bytesRead = input.read(buffer)) != -1) {
            output.write(buffer, 0, bytesRead);
        }
    }

    /**
     * Opens the crop screen on the temp file with scaling on and a 1:1 aspect ratio, so the result
     * is square; it returns under request code 3.
     */
    private void startCropImage() {

        Intent intent = new Intent(this, CropImage.class);
        intent.putExtra("image-path", tempPhotoFile.getPath());
        intent.putExtra("scale", true);

        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        startActivityForResult(intent, 3);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A granted accounts permission continues the Google connection, and a granted storage
        // permission opens the photo chooser. A denial does nothing.
        if (requestCode == accountsPermissionRequest) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                connectGoogleClient();
            }
        } else if (requestCode == storagePermissionRequest) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                showPhotoChooserDialog();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Picks the app folder on external storage when it is mounted and under internal files
     * otherwise, which matches the choice onActivityResult makes for the temp file, and creates it
     * along with any missing parent folders.
     */
    public void ensureAppFolder() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            mFile = new File(Environment.getExternalStorageDirectory()
                    .toString() + "/" + appFolder);
        } else {
            mFile = new File(getFilesDir().toString() + "/" + appFolder);
        }
        if (!mFile.isDirectory()) {
            mFile.mkdirs();
        }

    }
}
