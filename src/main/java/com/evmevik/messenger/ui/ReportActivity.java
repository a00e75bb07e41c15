/*
 * Collects report reasons and sends them to ReportUser. send checks that at least one reason is
 * given, builds a request from the stored profile and the extras, and encrypts it with the
 * per-user key saved at registration. A blocking progress dialog stays up until a reply or a
 * failure dismisses it. Success shows a toast and closes the screen; every failure leaves it open
 * so the report can be sent again.
 */
package com.evmevik.messenger.ui;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Toast;

import com.Hala.Messenger.R;
import com.evmevik.messenger.BaseActivity;
import com.evmevik.messenger.connectivity.ApiHelper;
import com.evmevik.messenger.model.AccountConfig;
import com.evmevik.messenger.model.ReportRequest;
import com.evmevik.messenger.model.StatusResponse;
import com.evmevik.messenger.utils.AesCrypto;
import com.evmevik.messenger.utils.AppUtils;
import com.evmevik.messenger.utils.SnackbarUtils;
import com.google.gson.Gson;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Reports a user for the nickname, the photo (offered only when extra "is_image" is "1") and/or a
 * written reason; extra "user_id" names the user.
 */
public class ReportActivity extends BaseActivity {

    CheckBox imageReason, nickNameReason;
    AppCompatEditText reasonText;
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.actionback);
        imageReason = (CheckBox) findViewById(R.id.report_image);
        nickNameReason = (CheckBox) findViewById(R.id.report_nickname);
        reasonText = (AppCompatEditText) findViewById(R.id.report_reason);
        // While hidden, the image box cannot be checked, so no image reason can be sent for a user
        // without a photo.
        imageReason.setVisibility("1".equals(getIntent().getStringExtra("is_image")) ? View.VISIBLE : View.GONE);
        findViewById(R.id.report_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        // Every other menu item is reported as unhandled.
        return false;
    }

    void send() {
        String reason = reasonText.getText().toString().trim();
        // At least one of the three is needed; for example, a checked nickname box with empty text
        // is enough.
        if (!imageReason.isChecked() && !nickNameReason.isChecked() && reason.isEmpty()) {
            SnackbarUtils.showSnackbar(this, getString(R.string.report_choose_reason));
            return;
        }
        // The reporter's id comes from the profile object saved in preferences under myProfile.
        AccountConfig myProfile = (AccountConfig) AppUtils.getPrefObject("myProfile", this, AccountConfig.class);
        ReportRequest request = new ReportRequest();
        request.setIdUserReporter(myProfile.getIdUser());
        request.setIdUserReported(getIntent().getStringExtra("user_id"));
        // A reason that is not chosen is left unset, not sent as "0".
        if (imageReason.isChecked()) request.setImageReason("1");
        if (nickNameReason.isChecked()) request.setNickNameReason("1");
        if (!reason.isEmpty()) request.setReason(reason);
        // This per-user key was stored by registration, and both the request and the reply use it.
        final String key = AppUtils.getPrefString(this, "key_enc_dec");
        final Gson gson = new Gson();
        // The dialog is shown before the call is built, so every path below dismisses it: both
        // callbacks and the catch.
        progressDialog = ProgressDialog.show(this, "", getString(R.string.Loading), true);
        try {
            String body = AesCrypto.encrypt(key, AppUtils.stripQuotes(gson.toJson(request)));
            ApiHelper.createApiEndpoint().ReportUser(body).enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    progressDialog.dismiss();
                    try {
                        // A null body from a non-2xx reply fails here and falls into the catch.
                        String reply = AesCrypto.decrypt(key, AppUtils.stripQuotes(response.body()));
                        StatusResponse status = gson.fromJson(reply, StatusResponse.class);
                        // When the status is not a success, handleErrorCode deals with it and the
                        // screen stays open, keeping the chosen reasons.
                        if (ApiHelper.handleErrorCode(ReportActivity.this, status.getStatusCode())) {
                            Toast.makeText(ReportActivity.this, R.string.report_sent, Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    } catch (Exception e) {
                        SnackbarUtils.showErrorSnackbar(ReportActivity.this, getString(R.string.error_occured));
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    progressDialog.dismiss();
                    SnackbarUtils.showErrorSnackbar(ReportActivity.this, getString(R.string.error_occured));
                }
            });
        } catch (Exception e) {
            progressDialog.dismiss();
            SnackbarUtils.showErrorSnackbar(this, getString(R.string.error_occured));
        }
    }
}
