/*
 * Retrofit callback whose success clears the contact's blocked state. On HTTP 200 the body is
 * quote-stripped, AES-decrypted with the key captured at construction and parsed as a
 * StatusResponse. Code "0" writes block status 0 through updateBlockStatus for the user's id, then
 * sets blocked to 0 on the in-memory user. Other codes go to ApiHelper.handleErrorCode, and the
 * progress dialog is closed in every case.
 */
package com.evmevik.messenger.chat;

import com.Hala.Messenger.R;
import com.google.gson.Gson;
import com.evmevik.messenger.connectivity.ApiHelper;
import com.evmevik.messenger.model.StatusResponse;
import com.evmevik.messenger.utils.AesCrypto;
import com.evmevik.messenger.utils.AppUtils;
import com.evmevik.messenger.utils.SnackbarUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class ChatActivity$31 implements Callback<String> {
    final Gson val$gson;
    final String val$key;
    final ChatActivity activity;

    ChatActivity$31(ChatActivity chatActivity, String str, Gson gson) {
        this.activity = chatActivity;
        this.val$key = str;
        this.val$gson = gson;
    }

    public void onResponse(Call<String> call, Response<String> response) {
        if (response.code() == 200) {
            String payload = response.body();
            try {
                StatusResponse clientResponse = this.val$gson.fromJson(AesCrypto.decrypt(this.val$key, AppUtils.stripQuotes(payload)), StatusResponse.class);
                if (clientResponse.getStatusCode().getCode().equals("0")) {
                    // Once blocked is 0, the send paths stop showing the unblock dialog, since
                    // they test getBlocked() == 1.
                    this.activity.updateBlockStatus(this.activity.user.getUserId().toString(), 0);
                    this.activity.user.setBlocked(0);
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
     * A failed call closes the dialog and shows a generic error snackbar.
     */
    public void onFailure(Call<String> call, Throwable t) {
        if (this.activity.progressDialog != null) {
            this.activity.progressDialog.dismiss();
        }
        SnackbarUtils.showErrorSnackbar(this.activity, this.activity.getString(R.string.error_occured));
    }
}
