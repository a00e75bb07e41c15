/*
 * Runs one user lookup on the IntentService worker thread and reports progress through a
 * ResultReceiver. onHandleIntent builds a request from the stored profile's id and the requested
 * user id, encrypts its JSON with the stored key, calls the Search endpoint synchronously, and
 * decrypts the body with the same key. Any failure on the way, from a missing profile to a non-200
 * status, ends in code 2.
 */
package com.evmevik.messenger.connectivity;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;

import com.evmevik.messenger.model.AccountConfig;
import com.evmevik.messenger.model.ChannelOptionRequest;
import com.evmevik.messenger.utils.AesCrypto;
import com.evmevik.messenger.utils.AppUtils;
import com.google.gson.Gson;

import retrofit2.Response;

/**
 * Looks a user up by id on the API server. The receiver gets 0 when the lookup starts, then 1 with the decrypted
 * UserListResponse JSON as Intent.EXTRA_TEXT, or 2 on an error.
 */
public class APIService extends IntentService {

    public APIService() {
        super("APIService");
    }

    /**
     * The receiver is parcelled into the intent; the receiver reconstructed from the extra
     * delivers the codes.
     */
    public static void start(Context context, String userId, ApiResultReceiver receiver) {
        context.startService(new Intent(context, APIService.class)
                .putExtra("user_id", userId)
                .putExtra("receiver", receiver));
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        ResultReceiver receiver = intent.getParcelableExtra("receiver");
        // Sent before any work, so the caller can show progress at once.
        receiver.send(0, Bundle.EMPTY);
        try {
            AccountConfig myProfile = (AccountConfig) AppUtils.getPrefObject("myProfile", this, AccountConfig.class);
            ChannelOptionRequest request = new ChannelOptionRequest();
            request.setUserId(myProfile.getIdUser());
            request.setOption(intent.getStringExtra("user_id"));
            String key = AppUtils.getPrefString(this, "key_enc_dec");
            // The JSON has its quotes stripped before it is encrypted, and the response body gets
            // the same treatment before it is decrypted.
            String body = AesCrypto.encrypt(key, AppUtils.stripQuotes(new Gson().toJson(request)));
            // A blocking call is allowed here because onHandleIntent runs off the main thread.
            Response<String> response = ApiHelper.createApiEndpoint().Search(body).execute();
            if (response.code() != 200) {
                // Thrown so that a bad status goes through the same catch and reports 2.
                throw new IllegalStateException("HTTP " + response.code());
            }
            Bundle data = new Bundle();
            data.putString(Intent.EXTRA_TEXT, AesCrypto.decrypt(key, AppUtils.stripQuotes(response.body())));
            receiver.send(1, data);
        } catch (Exception e) {
            Log.e("APIService", "User lookup failed: " + e);
            receiver.send(2, Bundle.EMPTY);
        }
    }
}
