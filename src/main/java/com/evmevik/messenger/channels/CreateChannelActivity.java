/*
 * Screen for requesting a new channel linked to a Facebook id, with a chosen visibility. The
 * menu's create action checks the typed id. createChannel then serializes the user id, Facebook id
 * and visibility to JSON, encrypts it with a key stored in preferences and sends it through the
 * endpoint built in onCreate. The reply is decrypted with the same key, and its status code
 * decides whether the screen closes. Visibility is picked in a radio dialog that sets
 * visibilityType, which createChannel reads later.
 */
package com.evmevik.messenger.channels;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.content.DialogInterface;

import com.Hala.Messenger.R;
import com.google.gson.Gson;
import com.evmevik.messenger.ApplicationContext;
import com.evmevik.messenger.connectivity.ApiHelper;
import com.evmevik.messenger.connectivity.MyApiEndpointInterface;
import com.evmevik.messenger.model.AppConfig;
import com.evmevik.messenger.model.FacebookLink;
import com.evmevik.messenger.model.StatusResponse;
import com.evmevik.messenger.utils.AesCrypto;
import com.evmevik.messenger.utils.AppUtils;
import com.evmevik.messenger.utils.SnackbarUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CreateChannelActivity extends AppCompatActivity {
    RadioButton selectedVisibility;
    RadioGroup visibilityGroup;
    RelativeLayout visibleToLayout;
    AppCompatTextView visibilityValue, noticeText;
    String visibilityName = "";
    ImageView facebookInfoIcon;
    AppCompatEditText facebookIdField;
    Dialog dialog;
    /**
     * 1 when the chosen option's label reads public in any case, otherwise 0. It stays 0 if the
     * visibility dialog is never used.
     */
    public int visibilityType = 0;
    Call<String> channelCall;
    MyApiEndpointInterface apiService;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_channel);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.actionback);

        // The notice comes from a config saved under "about". If none was saved, the layout's own
        // text stays.
        AppConfig myObject = (AppConfig) AppUtils.getPrefObject("about", this, AppConfig.class);
        noticeText = (AppCompatTextView) findViewById(R.id.notice_txt);
        facebookIdField = (AppCompatEditText) findViewById(R.id.add_facebookid_et);
        visibleToLayout = (RelativeLayout) findViewById(R.id.visible_to_layout);
        visibilityValue = (AppCompatTextView) findViewById(R.id.visible_value);
        facebookInfoIcon = (ImageView) findViewById(R.id.facebook_info);

        if (myObject != null) {
            noticeText.setText(myObject.getCreateChannelMsg());
        }
        // Listeners are attached before apiService exists, but both are set inside onCreate, so no
        // click can reach createChannel before the endpoint is built.
        initListeners();
        apiService = ApiHelper.createApiEndpoint();

    }

    void initListeners() {
        visibleToLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showVisibilityDialog();
            }
        });

        facebookInfoIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFacebookHelp();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.menu_create_channel, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;

            case R.id.action_create:
                // The trimmed id must have at least two characters: "a" shows the required-id
                // snackbar, while "ab" sends a request.
                if (facebookIdField.getText().toString().trim().length() > 1) {
                    createChannel(AppUtils.getPrefString(this, "user_id"), facebookIdField.getText().toString().trim());
                } else
                    SnackbarUtils.showSnackbar(this, getString(R.string.facebook_required));
                break;

            default:
                ret = false;
                break;
        }
        return ret;
    }

    public void createChannel(String iduser, String facebookid) {

        FacebookLink user = new FacebookLink();
        user.setUserId(iduser);
        user.setFacebookId(facebookid);
        // Visibility is sent as the string "1" or "0".
        user.setIsPublic(Integer.toString(visibilityType));

        // The key is read once here and captured so the reply is decrypted with the same key.
        final String encryptionKey = AppUtils.getPrefString(ApplicationContext.getContext(), "key_enc_dec");
        final Gson gson = new Gson();
        String zip = gson.toJson(user);
        zip = zip.toString();
        // The JSON passes through stripQuotes before encryption, and the reply passes through it
        // again before decryption.
        zip = AppUtils.stripQuotes(zip);

        try {
            zip = AesCrypto.encrypt(encryptionKey, zip);
            channelCall = apiService.requestChannel(zip);
            channelCall.enqueue(new Callback<String>() {

                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    // Only HTTP 200 is decoded. Any other status shows a generic error snackbar.
                    if (response.code() == 200) {
                        String resp = response.body();
                        try {
                            resp = AppUtils.stripQuotes(resp);
                            String decryptedResponse = AesCrypto.decrypt(encryptionKey, resp);
                            StatusResponse results = gson.fromJson(decryptedResponse, StatusResponse.class);
                            // Code "0" closes the screen and broadcasts action_get_channels so
                            // receivers can reload. Code "-5" closes it after showing the server's
                            // own message. Any other code goes to ApiHelper.handleErrorCode, and
                            // the screen stays open.
                            if (results.getStatusCode().getCode().equals("0")) {
                                Toast.makeText(CreateChannelActivity.this, "Channel Created Successfully", Toast.LENGTH_SHORT).show();
                                finish();
                                sendBroadcast(new Intent("action_get_channels"));
                            } else if (results.getStatusCode().getCode().equals("-5")) {
                                Toast.makeText(CreateChannelActivity.this, results.getStatusCode().getMessageToDisplay(), Toast.LENGTH_SHORT).show();
                                finish();
                            } else
                                ApiHelper.handleErrorCode(CreateChannelActivity.this, results.getStatusCode());
                        } catch (Exception e) {
                            // A failure to decrypt or parse leaves the screen open; the exception
                            // is only printed.
                            e.printStackTrace();
                        }

                    } else SnackbarUtils.showErrorSnackbar(CreateChannelActivity.this, getResources().getString(R.string.error_occured));
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    // Transport failures, where no HTTP response arrived, show the connection
                    // error instead of the generic one.
                    SnackbarUtils.showErrorSnackbar(CreateChannelActivity.this, getResources().getString(R.string.internet_cnx_error));
                }
            });
        } catch (Exception e) {
            // Encryption or request-building failures land here, before anything is queued.
            e.printStackTrace();
        }
    }

    public void showVisibilityDialog() {
        // A new dialog is built on every open and stored in the field so the selection listener
        // can dismiss it.
        dialog = new Dialog(CreateChannelActivity.this, R.style.ThemeDialogCustom);
        LayoutInflater li = getLayoutInflater();
        final View view = li.inflate(R.layout.dialog_visible_to, null);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        visibilityGroup = (RadioGroup) view.findViewById(R.id.radiogroup_visibleto);

        visibilityGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                selectedVisibility = (RadioButton) view.findViewById(checkedId);
                visibilityValue.setText(selectedVisibility.getText());
                visibilityName = selectedVisibility.getText().toString();
                // The choice is made from the button label, not its id: a label equal to public,
                // ignoring case, gives 1, and anything else gives 0.
                if (visibilityName.equalsIgnoreCase("public")) visibilityType = 1;
                else visibilityType = 0;
                // The dialog closes as soon as one option is checked, so each open records a
                // single choice.
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    public void showFacebookHelp() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The dialog cannot be cancelled, so only the OK button closes it. Its handler is empty,
        // and an AlertDialog positive button dismisses the dialog on click.
        builder.setMessage(getString(R.string.fb_help_message))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        builder.create().show();
    }
}
