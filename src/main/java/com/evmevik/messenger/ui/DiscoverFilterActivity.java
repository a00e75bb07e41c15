/*
 * Lets the user edit discovery filters (distance, age range, gender and a location picked on a
 * map) and sends them to the server. onCreate binds the widgets and their listeners, which write
 * the chosen values into the maxDistance, minAge, maxAge, location and locationName fields;
 * loadFilterSettings then restores those fields and widgets from the "filter_settings_save"
 * preference. On the done action, hasFilterChanged compares the fields with the saved copy, and
 * saveFilters sends an encrypted request only when something differs. A successful reply stores
 * the new filters, empties the cached discovery queue, merges the returned users into the user
 * content provider through syncDiscoverUsers and finishes the activity.
 */
package com.evmevik.messenger.ui;

import android.content.ContentProviderOperation;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.provider.BaseColumns;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Toast;

import com.Hala.Messenger.R;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlacePicker;
import com.google.gson.Gson;
import com.evmevik.messenger.ApplicationContext;
import com.evmevik.messenger.BaseActivity;
import com.evmevik.messenger.adapters.ItemSpinnerAdapter;
import com.evmevik.messenger.connectivity.MyApiEndpointInterface;
import com.evmevik.messenger.connectivity.ApiHelper;
import com.evmevik.messenger.model.DiscoveryFilterRequest;
import com.evmevik.messenger.model.NamedId;
import com.evmevik.messenger.model.UserLike;
import com.evmevik.messenger.model.UserModel;
import com.evmevik.messenger.model.UserSearchResponse;
import com.evmevik.messenger.provider.UserColumns;
import com.evmevik.messenger.utils.AesCrypto;
import com.evmevik.messenger.utils.AppUtils;
import com.evmevik.messenger.utils.LocationUtils;
import com.evmevik.messenger.utils.SnackbarUtils;
import com.evmevik.messenger.views.RangeSeekBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DiscoverFilterActivity extends BaseActivity {

    Toolbar mToolbar;
    /**
     * Max distance to be displayed.
     */
    AppCompatTextView maxDistanceValue;

    /**
     * Age range to be displayed
     */
    AppCompatTextView ageRangeValue;

    SeekBar distanceSeekBar;
    RangeSeekBar ageRangeSeekBar;
    Spinner genderSpinner, genderFilterSpinner;
    RelativeLayout locationLayout;
    MyApiEndpointInterface apiService;
    Call<String> filterCall;
    /**
     * Last saved filters read by loadFilterSettings; it stays null when none are stored.
     */
    DiscoveryFilterRequest filterSettings;

    /**
     * Current choices as strings, filled by the widget listeners, loadFilterSettings and the place
     * picker result, then read by hasFilterChanged and saveFilters; location holds two coordinates
     * joined by a comma.
     */
    String maxDistance, minAge, maxAge, location, locationName;

    /**
     * The ids "0", "1" and "2" are what gets sent and saved as the gender filter. A saved id is
     * also used directly as the spinner position, which works because the ids match the order in
     * which they are added.
     */
    ArrayList<NamedId> genderOptions = new ArrayList<>();

    AppCompatTextView currentLocationView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discover_filter);
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        mToolbar.setNavigationIcon(R.drawable.actionback);

        apiService = ApiHelper.createApiEndpoint();

        genderOptions.add(new NamedId("0", getString(R.string.both)));
        genderOptions.add(new NamedId("1", getString(R.string.male)));
        genderOptions.add(new NamedId("2", getString(R.string.female)));

        locationLayout = (RelativeLayout) findViewById(R.id.location_layout_rl);
        distanceSeekBar = (SeekBar) findViewById(R.id.seekBar);
        genderSpinner = (Spinner) findViewById(R.id.spinner_gender);
        ageRangeSeekBar = (RangeSeekBar) findViewById(R.id.age_seekBar);
        maxDistanceValue = (AppCompatTextView) findViewById(R.id.max_distance_value);
        ageRangeValue = (AppCompatTextView) findViewById(R.id.age_range_value);
        // Looked up by the same view id as genderSpinner; this reference is the one that gets the
        // adapter, the listener, the restored selection and the reads in saveFilters and
        // hasFilterChanged.
        genderFilterSpinner = (Spinner) findViewById(R.id.spinner_gender);
        currentLocationView = (AppCompatTextView) findViewById(R.id.current_location);


        final ItemSpinnerAdapter genderAdapter = new ItemSpinnerAdapter();
        genderAdapter.addAll(genderOptions);
        genderFilterSpinner.setAdapter(genderAdapter);
        // Keeps the adapter's selected position in step with the spinner's selection.
        genderFilterSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                genderAdapter.setSelectedPosition(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // This listener is registered before loadFilterSettings runs, so its setProgress calls
        // also fill maxDistance and the label when the value changes (progress 50 gives "50" and
        // "50 Km"); onCreate sets both once more after loading, for an unchanged value.
        distanceSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                maxDistance = String.valueOf(progress);
                maxDistanceValue.setText(String.valueOf(progress)+" Km");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Values arrive as Object and are cast to Integer, so the bar must hold Integer values.
        // Each change rewrites minAge, maxAge and the label; a range of 18 to 30 stores "18" and
        // "30".
        ageRangeSeekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener() {
            @Override
            public void onRangeSeekBarValuesChanged(RangeSeekBar bar, Object minValue, Object maxValue) {
                updateAgeRange(bar, (Integer) minValue, (Integer)maxValue);

            }

            public void updateAgeRange(RangeSeekBar<?> bar,Integer minValue, Integer maxValue)
            {
                minAge = ""+minValue;
                maxAge = ""+maxValue;
                ageRangeValue.setText(getString(R.string.Age)+" : "+minAge+" - "+maxAge);

            }
        });

        // Opens the Google Play Services place picker under request code 15. If Play Services is
        // missing or needs repair, the exception message is shown in a toast instead.
        locationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlacePicker.IntentBuilder builder = new PlacePicker.IntentBuilder();
                try {
                    startActivityForResult(builder.build(DiscoverFilterActivity.this), 15);
                } catch (GooglePlayServicesNotAvailableException e) {
                    Toast.makeText(DiscoverFilterActivity.this,e.getMessage().toString(),Toast.LENGTH_SHORT).show();
                } catch (GooglePlayServicesRepairableException e) {
                    Toast.makeText(DiscoverFilterActivity.this,e.getMessage().toString(),Toast.LENGTH_SHORT).show();
                }
            }
        });

        loadFilterSettings();
        maxDistance = String.valueOf(distanceSeekBar.getProgress());
        maxDistanceValue.setText(maxDistance + " Km");
    }

    /**
     * Starts location from the last known coordinates (second array element, then first, joined by
     * ", "). If saved filters exist, it then overrides fields and widgets from them. Missing ages
     * default to 13 and 99, a missing or empty distance to 50, and a missing saved location to the
     * empty string, which replaces the device coordinates. With no saved filters, only the
     * distance bar is set, to 50.
     */
    public void loadFilterSettings(){
        double[] coordinates = LocationUtils.getLastKnownLatLng(this);
        location = coordinates[1] + ", " + coordinates[0];
        Object data = AppUtils.getPrefObject("filter_settings_save", this, DiscoveryFilterRequest.class);
        if (null != data){
            filterSettings = (DiscoveryFilterRequest) data;

            // Each saved age falls back to a default only when null, so the label below always
            // shows two values; an empty saved string is kept as it is.
            if (filterSettings.getFilterAgeTo() == null){
                maxAge = "99";
            }else {
                maxAge = filterSettings.getFilterAgeTo();
            }

            if (filterSettings.getFilterAgeFrom() == null){
                minAge = "13";
            }else {
                minAge = filterSettings.getFilterAgeFrom();
            }

            if (filterSettings.getFilterLocation() == null){
                location = "";
            }else {
                location = filterSettings.getFilterLocation();
            }

            // The saved extra holds the picked place's display name. When it is absent, the label
            // shows the generic current-location text and locationName is not set here.
            if (filterSettings.getFilterExtra() == null){
                currentLocationView.setText(getString(R.string.current_location));
            }else {
                currentLocationView.setText(filterSettings.getFilterExtra());
                locationName = filterSettings.getFilterExtra();
            }

            ageRangeValue.setText(getString(R.string.Age)+" : "+minAge+" - "+maxAge);

            //distance
            if (filterSettings.getFilterDistance() == null || filterSettings.getFilterDistance().equals("")){
                distanceSeekBar.setProgress(50);
            } else {
                // setProgress fires the distance listener registered in onCreate, so maxDistance
                // and its label follow; a saved "30" gives "30" and "30 Km".
                distanceSeekBar.setProgress(Integer.parseInt(filterSettings.getFilterDistance()));
            }

            //age range
            if (filterSettings.getFilterAgeFrom() != null && !filterSettings.getFilterAgeFrom().equals("")){
                // The age bar selections are moved only for non-empty saved ages; the label above
                // already shows the values or their defaults.
                ageRangeSeekBar.setSelectedMinValue(Integer.parseInt(filterSettings.getFilterAgeFrom()));
            }
            if (filterSettings.getFilterAgeTo() != null && !filterSettings.getFilterAgeTo().equals("")){
                ageRangeSeekBar.setSelectedMaxValue(Integer.parseInt(filterSettings.getFilterAgeTo()));
            }

            //gender
            if (filterSettings.getFilterGender() != null && !filterSettings.getFilterGender().equals("")){
                // The saved gender id doubles as a spinner index; "2" selects the third option.
                genderFilterSpinner.setSelection(Integer.parseInt(filterSettings.getFilterGender()));

            }
            //Location
            if (filterSettings.getFilterLocation() != null && !filterSettings.getFilterLocation().equals("")){
                location = filterSettings.getFilterLocation();

            }

        } else {
            distanceSeekBar.setProgress(50);
        }
    }
    /**
     * Builds two filter objects from the same values. filterRequest is sent to the server and also
     * carries the user id and the cached discovery queue. saveFilterRequest is stored locally only
     * after a successful reply and adds the picked place name. Only filterRequest is serialized,
     * stripped, encrypted with the "key_enc_dec" preference and sent; the reply is stripped,
     * decrypted and parsed as a UserSearchResponse.
     */
    public void saveFilters(String minAge, String maxAge, String maxDistance, String location){
        DiscoveryFilterRequest filterRequest = new DiscoveryFilterRequest();
        // Final so the response callback can store it once the server accepts the change.
        final DiscoveryFilterRequest saveFilterRequest = new DiscoveryFilterRequest();
        filterRequest.setUserId(AppUtils.getPrefString(this, "user_id"));
        // The cached discovery list goes along with the request; after success that cache is
        // emptied.
        filterRequest.setDiscoveryQueue(UserLike.loadCached("discovery_list", this));
        filterRequest.setFilterAgeFrom(minAge);
        filterRequest.setFilterAgeTo(maxAge);
        filterRequest.setFilterDistance(maxDistance);
        // The gender id comes from the spinner's selected NamedId at the moment done is pressed,
        // not from a field.
        filterRequest.setFilterGender(((NamedId) genderFilterSpinner.getSelectedItem()).id);
        filterRequest.setFilterLocation(location);

        saveFilterRequest.setFilterAgeFrom(minAge);
        saveFilterRequest.setFilterAgeTo(maxAge);
        saveFilterRequest.setFilterDistance(maxDistance);
        saveFilterRequest.setFilterGender(((NamedId) genderFilterSpinner.getSelectedItem()).id);
        saveFilterRequest.setFilterLocation(location);
        saveFilterRequest.setFilterExtra(locationName);

        final String encKey = AppUtils.getPrefString(ApplicationContext.getContext(), "key_enc_dec");
        final Gson gson = new Gson();

        String json = AppUtils.stripQuotes(gson.toJson(filterRequest).toString());

        try {
            String encryptedString = AesCrypto.encrypt(encKey, json);
            filterCall = apiService.DiscoverySetSettings(encryptedString);
            filterCall.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    if(response.code() == 200) { // response code is OK
                        // String of encrypted data.
                        String encryptedDataString = response.body();

                        try {
                            encryptedDataString = AppUtils.stripQuotes(encryptedDataString);
                            String decryptedString = AesCrypto.decrypt(encKey, encryptedDataString);
                            UserSearchResponse userSearchResponse = gson.fromJson(decryptedString, UserSearchResponse.class);

                            // Status "0" is success, and the steps run in order: save the filters,
                            // clear and rewrite the cached queue, sync the users, set the date key
                            // and only then finish. Any other code goes to handleErrorCode and the
                            // screen stays open.
                            if (userSearchResponse.getStatusCode().getCode().equals("0")) {
                                AppUtils.putPrefObject(saveFilterRequest, "filter_settings_save", DiscoverFilterActivity.this);
                                List<UserLike> previousList = UserLike.loadCached("discovery_list", DiscoverFilterActivity.this);
                                // The same list object is written back after clear, so an existing
                                // cached queue is stored empty.
                                if (previousList != null) previousList.clear();
                                AppUtils.putPrefObject(previousList, "discovery_list", DiscoverFilterActivity.this);

                                List<UserModel> userModelList = userSearchResponse.getResults();

                                syncDiscoverUsers(userModelList);

                                // An empty result set passes an empty string with the "user_date"
                                // key; otherwise it passes AppUtils.getCurrentDate.
                                if (userSearchResponse.getResults().size() == 0){
                                    AppUtils.putPrefString(DiscoverFilterActivity.this, "", "user_date");
                                }else {
                                    AppUtils.putPrefString(DiscoverFilterActivity.this, AppUtils.getCurrentDate(DiscoverFilterActivity.this), "user_date");

                                }

                                finish();


                            } else {
                                ApiHelper.handleErrorCode(DiscoverFilterActivity.this,
                                        userSearchResponse.getStatusCode());

                            }



                        } catch (Exception e) {
                            // Decrypt or parse errors are only printed; no snackbar is shown and
                            // the screen stays open.
                            e.printStackTrace();
                        }
                    }else {
                        // Non-200 codes show a generic error snackbar, while network failures
                        // below show a connection error.
                        SnackbarUtils.showErrorSnackbar(DiscoverFilterActivity.this,
                                DiscoverFilterActivity.this.getResources().getString(R.string.error_occured));
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    SnackbarUtils.showErrorSnackbar(DiscoverFilterActivity.this,
                            DiscoverFilterActivity.this.getResources().getString(R.string.internet_cnx_error));
                }
            });

        } catch (Exception e) {
            // Encryption or call-building failures are only printed, so pressing done then has no
            // visible effect.
            e.printStackTrace();
        }

    }

    /**
     * Merges the server's discovery results into the user content provider in one batch. Rows
     * flagged user_isdiscover = 1 are matched by user_id against a map of the results. Matched
     * rows are updated with fresh profile data and dropped from the map. Unmatched rows are
     * deleted unless a blocked, favorite or match flag is set, in which case only their discover
     * flag is cleared. Users left in the map have no discover row and are inserted.
     */
    public void syncDiscoverUsers(List<UserModel> usersList) {
        final Uri dirUri = UserColumns.CONTENT_URI;

        ArrayList<ContentProviderOperation> batchOperation = new ArrayList<>();
        Cursor c = getContentResolver().query(dirUri, null, "user_isdiscover = 1", null, null);
        // Keyed by the user id as a decimal string so it matches the user_id column read with
        // getString; if the results hold the same id twice, the later entry wins.
        HashMap<String, UserModel> userMap = new HashMap<>();

        for (UserModel user : usersList) {
            userMap.put(Integer.toString(user.getUserId()), user);
        }

        // For results {5, 9} and discover rows for 5 and 7: row 5 is updated, row 7 is deleted or
        // has its flag cleared, and 9 is inserted.
        while (c.moveToNext()) {
            UserModel match = userMap.get(c.getString(c.getColumnIndex("user_id")));
            final int _id = c.getInt(c.getColumnIndex(BaseColumns._ID));
            if (match != null) {
                // Update existing record
                ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(UserColumns.CONTENT_URI.buildUpon().appendPath(Integer.toString(_id)).build());
                    builder.withValue("user_firstname", match.getFirstName())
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
                            .withValue("user_isdiscover", 1);
                batchOperation.add(builder.build());
                // Removing the match here keeps it out of the insert loop below; without this step
                // every matched user would also be inserted as a new row.
                userMap.remove(Integer.toString(match.getUserId()));
            } else {
                // Delete remote record
                int isBlocked = c.getInt(c.getColumnIndex("user_isblocked"));
                int isFavorite = c.getInt(c.getColumnIndex("user_isfavorite"));
                int isMatch = c.getInt(c.getColumnIndex("user_ismatch"));

                // A row is deleted only when all three flags are 0; any set flag keeps the row and
                // clears just its discover flag.
                if (isBlocked == 0 && isFavorite == 0 && isMatch == 0) {
                    Uri deleteUri = UserColumns.CONTENT_URI.buildUpon()
                            .appendPath(Integer.toString(_id)).build();
                    batchOperation.add(ContentProviderOperation.newDelete(deleteUri).build());
                } else {
                    ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(UserColumns.CONTENT_URI.buildUpon().appendPath(Integer.toString(_id)).build());
                    builder.withValue("user_isdiscover", 0);
                    batchOperation.add(builder.build());
                }
            }
        }

        for (UserModel m : userMap.values()) {
            // New rows take user_isfavorite from the friend status, or 0 when that is null; the
            // update branch above leaves user_isfavorite as stored.
            ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(UserColumns.CONTENT_URI)
                    .withValue("user_id", m.getUserId())
                    .withValue("user_firstname", m.getFirstName())
                    .withValue("user_lastname", m.getLastName())
                    .withValue("user_fullname", m.getFullName())
                    .withValue("user_name", m.getName())
                    .withValue("user_msisdn", m.getMsisdn())
                    .withValue("user_birthdate", m.getDateOfBirth())
                    .withValue("user_maritalstatus", m.getMaritalStatusId())
                    .withValue("user_gender", m.getGender())
                    .withValue("image", m.getImage())
                    .withValue("country_code", m.getCountryCode())
                    .withValue("xmpp_domain", m.getXmppDomain())
                    .withValue("xmpp_port", m.getXmppPort())
                    .withValue("user_isliked", m.getLiked())
                    .withValue("user_islikeyou", m.getLikedYou())
                    .withValue("user_isblocked", m.getBlocked())
                    .withValue("user_isfavorite", (m.getFriendStatus() != null ? m.getFriendStatus() : 0))
                    .withValue("user_isdiscover", 1);
            batchOperation.add(builder.build());
        }

        // Apply batch.
        try {
            // Applied as one batch under the provider authority, followed by a single change
            // notification on the user URI so observers can reload; a failure is only printed.
            getContentResolver().applyBatch("com.evmevik.messenger", batchOperation);
            getContentResolver().notifyChange(UserColumns.CONTENT_URI, null, false);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        }


    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_filter_discover, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                handled = true;
                break;
            // Done sends the filters only when hasFilterChanged reports a difference; otherwise it
            // acts like back.
            case R.id.action_done:
                if (hasFilterChanged()){
                    saveFilters(minAge, maxAge, maxDistance, location);
                } else {
                    onBackPressed();
                }
                handled = true;
                break;
            default:
                break;
        }
        return handled;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // On RESULT_OK the place name becomes locationName and the label text, and location
            // becomes longitude then latitude joined by a comma with no space, for example
            // "35.5,33.9".
            case 15:

                if (resultCode == RESULT_OK){
                    Place place = PlacePicker.getPlace(data, this);

                    String toastMsg = String.format("Place: %s", place.getName() + " " + place.getLatLng().latitude);
                    locationName = place.getName().toString();
                    currentLocationView.setText(locationName);

                    location = place.getLatLng().longitude+","+place.getLatLng().latitude;
                }

                break;
        }
    }

    /**
     * Sets the result to true when any current value differs from the saved filters. A saved field
     * that is null is skipped, so it never counts as a change. Gender is compared by the selected
     * option's id; a saved "1" with the option whose id is "2" selected gives true.
     */
    public boolean hasFilterChanged(){
        boolean result = false;
        Object data = AppUtils.getPrefObject("filter_settings_save", this, DiscoveryFilterRequest.class);
        if (null != data){
            DiscoveryFilterRequest filterSettings = (DiscoveryFilterRequest) data;
            if (filterSettings.getFilterAgeFrom() != null && !minAge.equals(filterSettings.getFilterAgeFrom())){
                result =true;
            }
            if (filterSettings.getFilterAgeTo() != null && !maxAge.equals(filterSettings.getFilterAgeTo())){
                result =true;
            }

            if (filterSettings.getFilterLocation() != null && !location.equals(filterSettings.getFilterLocation())){
                result =true;
            }
            if (filterSettings.getFilterExtra() != null && !locationName.equals(filterSettings.getFilterExtra())){
                result =true;
            }
            if (filterSettings.getFilterDistance() != null && !maxDistance.equals(filterSettings.getFilterDistance())){
                result =true;
            }
            if (filterSettings.getFilterGender() != null){
                if (!filterSettings.getFilterGender().equals(((NamedId) genderFilterSpinner.getSelectedItem()).id)) {
                    result = true;
                }
            }

        } else {
            // nothing saved yet, so the filters always count as changed
            result = true;
        }

        return result;
    }
}
