/*
 * Retrofit callback for a user lookup whose body is an encrypted JSON string. On HTTP 200 it
 * strips quotes from the body, decrypts it with the AES key given at construction and parses a
 * UserListResponse with Gson. For status code "0" with at least one result, the first user becomes
 * the activity's user, contactName and contactImage; the title is updated, the user saved and the
 * options menu rebuilt. Other codes go to ApiHelper.handleErrorCode, and the progress dialog is
 * dismissed on every outcome.
 */
package com.evmevik.messenger.chat;

import com.Hala.Messenger.R;
import com.google.gson.Gson;
import com.evmevik.messenger.connectivity.ApiHelper;
import com.evmevik.messenger.model.UserListResponse;
import com.evmevik.messenger.model.UserModel;
import com.evmevik.messenger.utils.AesCrypto;
import com.evmevik.messenger.utils.AppUtils;
import com.evmevik.messenger.utils.SnackbarUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class ChatActivity$29 implements Callback<String> {
    final Gson val$gson;
    final String val$key;
    final ChatActivity activity;

    ChatActivity$29(ChatActivity chatActivity, String str, Gson gson) {
        this.activity = chatActivity;
        this.val$key = str;
        this.val$gson = gson;
    }

    public void onResponse(Call<String> call, Response<String> response) {
        // A non-200 response skips parsing and shows no error; only the dialog is closed.
        if (response.code() == 200) {
            String payload = response.body();
            try {
                // Any failure in decryption, parsing or null fields lands in the catch, which only
                // prints the stack trace.
                UserListResponse clientResponse = this.val$gson.fromJson(AesCrypto.decrypt(this.val$key, AppUtils.stripQuotes(payload)), UserListResponse.class);
                if (clientResponse.getStatusCode().getCode().equals("0")) {
                    // A code "0" with an empty result list leaves the activity's fields as they
                    // were.
                    if (clientResponse.getResults().size() > 0) {
                        this.activity.user = (UserModel) clientResponse.getResults().get(0);
                        this.activity.contactName = this.activity.user.getFullName();
                        this.activity.contactImage = this.activity.user.getImage();
                        this.activity.titleView.setText(this.activity.contactName);
                        this.activity.saveUser(this.activity.user);
                        // Rebuilding the options menu lets its items reflect the newly loaded
                        // user.
                        this.activity.invalidateOptionsMenu();
                    }
                } else {
                    ApiHelper.handleErrorCode(this.activity, clientResponse.getStatusCode());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (this.activity.progressDialog != null) {
            this.activity.progressDialog.dismiss();
        }
    }

    /**
     * Network errors, and a call cancelled from a dialog, arrive here: the dialog closes and a
     * generic error snackbar is shown.
     */
    public void onFailure(Call<String> call, Throwable t) {
        if (this.activity.progressDialog != null) {
            this.activity.progressDialog.dismiss();
        }
        SnackbarUtils.showErrorSnackbar(this.activity, this.activity.getString(R.string.error_occured));
    }
}
