/*
 * Shows the current user's blocked users in a list that is filled from an encrypted server call.
 * onCreate attaches the RecyclerView to the blockedUsers list through the adapter and then calls
 * init, which the refresh menu item also calls. init turns the user id into JSON, encrypts it with
 * the stored key and sends it; on a 200 response it decrypts the body, parses it and refills the
 * same list the adapter holds. A progress dialog covers each request, and cancelling that dialog
 * cancels the pending call. Results under request code 8 remove one entry by position, and the
 * empty-state text is shown when the list ends up empty.
 */
package com.evmevik.messenger.ui;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.Hala.Messenger.R;
import com.google.gson.Gson;
import com.evmevik.messenger.ApplicationContext;
import com.evmevik.messenger.BaseActivity;
import com.evmevik.messenger.adapters.BlockedUserAdapter;
import com.evmevik.messenger.connectivity.MyApiEndpointInterface;
import com.evmevik.messenger.connectivity.ApiHelper;
import com.evmevik.messenger.model.AccountConfig;
import com.evmevik.messenger.model.BlockedUsersResponse;
import com.evmevik.messenger.model.UserIdRequest;
import com.evmevik.messenger.model.UserModel;
import com.evmevik.messenger.utils.AesCrypto;
import com.evmevik.messenger.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BlockedUsersActivity extends BaseActivity {

    RecyclerView blockedRecyclerView;
    /**
     * The adapter holds this same list object, so refreshes clear and refill it instead of
     * replacing it; it is assigned only once, in onCreate, and a new list would leave the adapter
     * showing the old one.
     */
    List<UserModel> blockedUsers;
    BlockedUserAdapter blockedUsersAdapter;
    MyApiEndpointInterface apiService;
    ProgressDialog progressDialog;
    /**
     * Kept so the progress dialog's cancel listener can cancel the request in flight; each init
     * call overwrites it with the newest call.
     */
    Call<String> blockedUsersCall;
    AppCompatTextView emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blocked_users);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.actionback);
        toolbar.setTitle(getString(R.string.blocked_users));
        emptyView = ((AppCompatTextView) findViewById(R.id.empty_tv));
        apiService = ApiHelper.createApiEndpoint();
        blockedUsers = new ArrayList<>();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        blockedRecyclerView = (RecyclerView) findViewById(R.id.blocked_recyclerview);
        blockedUsersAdapter = new BlockedUserAdapter(this, blockedUsers);
        blockedRecyclerView.setLayoutManager(linearLayoutManager);
        blockedRecyclerView.setAdapter(blockedUsersAdapter);
        // Runs after the adapter is attached, because the response callback refills blockedUsers
        // and notifies the adapter.
        init();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Inflate the menu; this adds items to the action bar if it is present.
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_blocked_users, menu);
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
            case R.id.action_refresh:
                init();
                handled = true;
                break;
            default:
                break;
        }
        return handled;
    }

    /**
     * Loads the blocked list and shows a fresh progress dialog for each call. The id from the
     * cached "myProfile" AccountConfig goes into a UserIdRequest, which is serialized with Gson,
     * stripped by stripQuotes, encrypted with the "key_enc_dec" preference and sent. The reply
     * goes back through stripQuotes, decryption and Gson parsing.
     */
    public void init() {

        // progress dialog
        progressDialog = ProgressDialog.show(this, "", getString(R.string.loading), true);
        progressDialog.setCancelable(true);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                // cancel request
                if(blockedUsersCall != null)
                    blockedUsersCall.cancel();
            }
        });

        // Expects the "myProfile" preference to hold an AccountConfig; the result is cast and used
        // without a null check.
        AccountConfig myProfile = (AccountConfig) AppUtils.getPrefObject("myProfile",
                BlockedUsersActivity.this, AccountConfig.class);

        UserIdRequest userIdRequest = new UserIdRequest();
        userIdRequest.setUserId(myProfile.getIdUser());

        final String encKey = AppUtils.getPrefString(ApplicationContext.getContext(), "key_enc_dec");
        final Gson gson = new Gson();

        String json = AppUtils.stripQuotes(gson.toJson(userIdRequest).toString());

        try {
            String encryptedString = AesCrypto.encrypt(encKey, json);
            blockedUsersCall = apiService.BLockedUser(encryptedString);

            blockedUsersCall.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {

                    // Non-200 responses skip parsing and only dismiss the dialog, so the list and
                    // empty view stay as they were.
                    if(response.code() == 200) { // response code is OK

                        // String of encrypted data.
                        String encryptedDataString = response.body();

                        try {
                            encryptedDataString = AppUtils.stripQuotes(encryptedDataString);
                            String decryptedString = AesCrypto.decrypt(encKey, encryptedDataString);

                            BlockedUsersResponse blockedUsersResponse = gson.fromJson(decryptedString, BlockedUsersResponse.class);

                            // Status code "0" means success. Any other code goes to
                            // ApiHelper.handleErrorCode and shows the empty view without touching
                            // the list.
                            if (blockedUsersResponse.getStatusCode().getCode().equals("0")){
                                // Cleared before addAll so a refresh replaces entries instead of
                                // appending them; 3 shown entries followed by a reply with 2
                                // leaves 2.
                                blockedUsers.clear();
                                blockedUsers.addAll(blockedUsersResponse.getBlockedUsers());

                                if (blockedUsers.size() == 0) {
                                    emptyView.setVisibility(View.VISIBLE);
                                } else {
                                    emptyView.setVisibility(View.GONE);
                                }

                                blockedUsersAdapter.notifyDataSetChanged();

                            } else {
                                ApiHelper.handleErrorCode(BlockedUsersActivity.this,
                                        blockedUsersResponse.getStatusCode());
                                emptyView.setVisibility(View.VISIBLE);
                            }



                        } catch (Exception e) {
                            // Decrypt or parse failures are only printed; the dialog is still
                            // dismissed below because that step sits outside this try.
                            e.printStackTrace();
                        }
                    }
                    if(progressDialog != null) {
                        progressDialog.dismiss();
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    emptyView.setVisibility(View.VISIBLE);
                    if(progressDialog != null) {
                        progressDialog.dismiss();
                    }

                }
            });
        } catch (Exception e) {
            // Encryption or call-building failures land here, before any callback exists, so the
            // dialog opened above has to be closed here.
            if(progressDialog != null) {
                progressDialog.dismiss();
            }
            e.printStackTrace();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // On RESULT_OK the extras carry a list position as a string and a blocked flag that
            // defaults to 0. The user at that position gets the flag and is then removed from the
            // list; for example, position "2" removes the third entry.
            case 8:

                if (resultCode == RESULT_OK){
                    int canceled = data.getIntExtra("INTENT_KEY_IS_BLOCKED", 0);
                    String position = data.getStringExtra("INTENT_KEY_POSITION");
                   // A missing or empty position leaves the list untouched.
                   if (null != position && !position.equals("")) {
                       UserModel userModel = blockedUsers.get(Integer.parseInt(position));
                       userModel.setBlocked(canceled);
                       blockedUsers.remove(userModel);
                       blockedUsersAdapter.notifyDataSetChanged();
                       if (blockedUsers.size() == 0){
                           emptyView.setVisibility(View.VISIBLE);
                       }
                   }

                }
                break;
        }
    }

    /**
     * Lets callers outside this class show the empty-state text directly.
     */
    public void showEmptyView() {
        emptyView.setVisibility(View.VISIBLE);
    }

}
