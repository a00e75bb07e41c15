/*
 * Searches for users and lists them. The keyboard's search action calls search, which encrypts a
 * Search request holding the text and the user's own id with the per-user key. The reply refills
 * the users list that the ContactsAdapter draws, and showResults refreshes the list and the empty
 * notice. The activity itself is the RecyclerView's item-touch listener: it feeds touches to a
 * gesture detector, which maps a tap to a row and opens that user's ProfileActivity.
 */
package com.evmevik.messenger.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.Hala.Messenger.R;
import com.evmevik.messenger.BaseActivity;
import com.evmevik.messenger.adapters.ContactsAdapter;
import com.evmevik.messenger.connectivity.ApiHelper;
import com.evmevik.messenger.model.AccountConfig;
import com.evmevik.messenger.model.ChannelOptionRequest;
import com.evmevik.messenger.model.UserListResponse;
import com.evmevik.messenger.model.UserModel;
import com.evmevik.messenger.utils.AesCrypto;
import com.evmevik.messenger.utils.AppUtils;
import com.evmevik.messenger.utils.SnackbarUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * User search: the typed name, number or id goes to the API's Search; the users found are listed,
 * and a tap opens their profile.
 */
public class SearchActivity extends BaseActivity implements RecyclerView.OnItemTouchListener {

    EditText searchText;
    RecyclerView resultsView;
    TextView emptyView;
    /**
     * This list is final and shared with the adapter. It is cleared and refilled in place, never
     * replaced, so the adapter always sees the current results.
     */
    final List<UserModel> users = new ArrayList<>();
    ContactsAdapter adapter;
    GestureDetectorCompat gestureDetector;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        emptyView = (TextView) findViewById(R.id.search_empty);
        resultsView = (RecyclerView) findViewById(R.id.search_results);
        resultsView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ContactsAdapter(this, users);
        resultsView.setAdapter(adapter);
        resultsView.addOnItemTouchListener(this);
        // A confirmed single tap waits out the double-tap window, so one tap opens one profile.
        gestureDetector = new GestureDetectorCompat(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // The result is -1 when the touched row is not laid out. The bounds check also
                // skips rows that no longer match the list, e.g. just after it was cleared.
                int position = resultsView.getChildLayoutPosition(resultsView.findChildViewUnder(e.getX(), e.getY()));
                if (position < 0 || position >= users.size()) return false;
                UserModel user = users.get(position);
                // The id is sent as text and the user as a Parcelable, so the cast requires
                // UserModel to implement Parcelable.
                startActivity(new Intent(SearchActivity.this, ProfileActivity.class)
                        .putExtra(ProfileActivity.EXTRA_TYPE_USER, ProfileActivity.TYPE_OTHER_USER)
                        .putExtra(ProfileActivity.EXTRA_USER_ID, Integer.toString(user.getUserId()))
                        .putExtra(ProfileActivity.EXTRA_USER, (Parcelable) user));
                return true;
            }
        });
        searchText = (EditText) findViewById(R.id.search_text);
        searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Any other editor action returns false, which leaves it to the default handling.
                if (actionId != EditorInfo.IME_ACTION_SEARCH) return false;
                search(v.getText().toString().trim());
                return true;
            }
        });
    }

    void search(String text) {
        // Blank text sends nothing and leaves the earlier results on screen.
        if (text.isEmpty()) return;
        AccountConfig myProfile = (AccountConfig) AppUtils.getPrefObject("myProfile", this, AccountConfig.class);
        ChannelOptionRequest request = new ChannelOptionRequest();
        request.setOption(text);
        request.setUserId(myProfile.getIdUser());
        final String key = AppUtils.getPrefString(this, "key_enc_dec");
        final Gson gson = new Gson();
        try {
            Call<String> call = ApiHelper.createApiEndpoint().Search(AesCrypto.encrypt(key, AppUtils.stripQuotes(gson.toJson(request))));
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    // The list is cleared on every reply, so an error or a non-zero status leaves
                    // it empty and the empty notice shows.
                    users.clear();
                    // Only HTTP 200 is decoded; any other code shows a generic error.
                    if (response.code() == 200) {
                        try {
                            UserListResponse result = gson.fromJson(AesCrypto.decrypt(key, AppUtils.stripQuotes(response.body())), UserListResponse.class);
                            // Only status code "0" adds the results; any other status adds
                            // nothing.
                            if (result.getStatusCode().getCode().equals("0")) users.addAll(result.getResults());
                        } catch (Exception e) {
                            SnackbarUtils.showErrorSnackbar(SearchActivity.this, getString(R.string.error_occured));
                        }
                    } else {
                        SnackbarUtils.showErrorSnackbar(SearchActivity.this, getString(R.string.error_occured));
                    }
                    // This runs for every reply, after the list has been refilled.
                    showResults();
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    // A failed connection keeps the old results, because the list is not cleared
                    // on this path.
                    SnackbarUtils.showErrorSnackbar(SearchActivity.this, getString(R.string.internet_cnx_error));
                }
            });
        } catch (Exception e) {
            SnackbarUtils.showErrorSnackbar(this, getString(R.string.error_occured));
        }
    }

    void showResults() {
        adapter.notifyDataSetChanged();
        emptyView.setVisibility(users.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // After finish, the super call still runs and its result is returned.
        if (item.getItemId() == android.R.id.home) finish();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
        // Every touch goes to the detector, and returning false never takes over the event stream,
        // so scrolling keeps working.
        gestureDetector.onTouchEvent(motionEvent);
        return false;
    }

    /**
     * Left empty because interception never happens, so no events are sent here.
     */
    @Override
    public void onTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
