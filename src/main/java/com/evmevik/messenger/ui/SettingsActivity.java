/*
 * Shows and edits the user's privacy and notification switches, opens the policy, terms and FAQ
 * pages, shows version, expiry and subscription details, and lets the account be deactivated. init
 * fills the views from three stored preference objects: "settings", "about" and "myProfile". save
 * and deactivate follow the same path. Each turns a model into JSON, passes it through
 * stripQuotes, AES-encrypts it with the stored key and sends it through Retrofit. Each then
 * decrypts the reply into a StatusResponse, where code "0" means success. Both share the call and
 * progressDialog fields, so a dialog's cancel listener cancels whichever request was started last.
 */
package com.evmevik.messenger.ui;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import com.Hala.Messenger.R;
import com.facebook.login.LoginManager;
import com.google.gson.Gson;
import com.evmevik.messenger.ApplicationContext;
import com.evmevik.messenger.BaseActivity;
import com.evmevik.messenger.Launcher;
import com.evmevik.messenger.callwebrtc.CallService;
import com.evmevik.messenger.chat.SettingsChatActivity;
import com.evmevik.messenger.chat.service.Messages_service;
import com.evmevik.messenger.connectivity.ApiHelper;
import com.evmevik.messenger.connectivity.MyApiEndpointInterface;
import com.evmevik.messenger.model.AppConfig;
import com.evmevik.messenger.model.AccountConfig;
import com.evmevik.messenger.model.LegacyNotificationSettings;
import com.evmevik.messenger.model.NotificationSettings;
import com.evmevik.messenger.model.StatusResponse;
import com.evmevik.messenger.model.UserIdUpdate;
import com.evmevik.messenger.provider.ChannelColumns;
import com.evmevik.messenger.provider.EntryColumns;
import com.evmevik.messenger.provider.MessengerDatabase;
import com.evmevik.messenger.provider.PymkColumns;
import com.evmevik.messenger.provider.UserColumns;
import com.evmevik.messenger.registration.ChoosePackageActivity;
import com.evmevik.messenger.utils.AesCrypto;
import com.evmevik.messenger.utils.AppLog;
import com.evmevik.messenger.utils.AppUtils;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SettingsActivity extends BaseActivity {


    /**
     * Each switch maps to one flag that is stored and sent as the string "1" (on) or "0" (off).
     */
    SwitchCompat switchId;
    SwitchCompat switchLocation,switchBirthday,switchChannels,switchNearby,switchBirthdayReminder,switchShowNotifications;
    RelativeLayout      privacyPolicyLayout,termsLayout,faqLayout,chatSettingsLayout,subscriptionLayout;
    AppCompatTextView   versionLabel,copyrightLabel,expiryDateLabel,subscriptionLabel,subscriptionHLabel;
    /**
     * The stored copy loaded in init; it stays null when nothing is stored, and save then creates
     * one before writing it back.
     */
    LegacyNotificationSettings settings;
    AppCompatButton deactivateButton;

    /**
     * Created in onCreate before any click or menu item can reach save or deactivate.
     */
    MyApiEndpointInterface apiInterface;
    /**
     * Holds the most recent request; the cancel listeners read it when the dialog is cancelled,
     * not when they are created.
     */
    Call<String> call;
    /**
     * Shared by save and deactivate; each method replaces it with a new dialog when it starts.
     */
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        Toolbar toolbar=(Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.actionback);
        getSupportActionBar().setTitle(getString(R.string.menu_settings));

        switchId                =   (SwitchCompat)findViewById(R.id.switch_id);
        switchLocation          =   (SwitchCompat)findViewById(R.id.switch_location);
        switchBirthday          =   (SwitchCompat)findViewById(R.id.switch_birthday);
        switchChannels          =   (SwitchCompat)findViewById(R.id.switch_channels);
        switchNearby            =   (SwitchCompat)findViewById(R.id.switch_nearby);
        switchBirthdayReminder  =   (SwitchCompat)findViewById(R.id.switch_birthday_reminder);
        switchShowNotifications =   (SwitchCompat)findViewById(R.id.switch_show_notifications);


        subscriptionLabel       =   (AppCompatTextView) findViewById(R.id.subscription_label);
        subscriptionLayout      =   (RelativeLayout) findViewById(R.id.subscription_layout);
        subscriptionHLabel      =   (AppCompatTextView) findViewById(R.id.subscription_h_label);

        // Opens the package chooser with the extra "update" set to the string "true", not a
        // boolean.
        subscriptionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SettingsActivity.this,ChoosePackageActivity.class);
                intent.putExtra("update","true");
                startActivity(intent);
            }
        });

        privacyPolicyLayout     =   (RelativeLayout) findViewById(R.id.privacy_policy_layout);
        termsLayout             =   (RelativeLayout) findViewById(R.id.terms_layout);
        faqLayout               =   (RelativeLayout) findViewById(R.id.faq_layout);
        versionLabel            =   (AppCompatTextView) findViewById(R.id.version_label);
        copyrightLabel          =   (AppCompatTextView) findViewById(R.id.copyright_label);
        expiryDateLabel         =   (AppCompatTextView) findViewById(R.id.expiry_date_label);
        chatSettingsLayout      =   (RelativeLayout) findViewById(R.id.chat_settings_layout);
        chatSettingsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(SettingsActivity.this,SettingsChatActivity.class));
            }
        });
        deactivateButton        =   (AppCompatButton) findViewById(R.id.deactivate_account);


        // The endpoint proxy is built once here and reused for every save and deactivate request.
        apiInterface = ApiHelper.createApiEndpoint();

        // Must run after every findViewById above, because init dereferences all these view
        // fields.
        init();
    }

    /**
     * Fills the screen from stored preferences only; it makes no network request, so it shows
     * whatever was saved on the last success.
     */
    public void init(){
        settings =  (LegacyNotificationSettings) AppUtils.getPrefObject("settings",this,LegacyNotificationSettings.class);
        // When nothing is stored, every switch keeps its layout default.
        if (settings!=null){

            // A switch is turned on only when its flag equals "1"; "0", "" or any other text
            // leaves it off.
            switchId.setChecked(settings.getEnableIdUser().equals("1"));
            switchLocation.setChecked(settings.getEnableLocation().equals("1"));
            switchBirthday.setChecked(settings.getEnableBirthDay().equals("1"));
            switchChannels.setChecked(settings.getChannelsNotification().equals("1"));
            switchNearby.setChecked(settings.getNearbyNotification().equals("1"));
            switchBirthdayReminder.setChecked(settings.getBirthdayNotification().equals("1"));
            switchShowNotifications.setChecked(settings.getChatNotification().equals("1"));

        }


        final AppConfig appConfig =    (AppConfig) AppUtils.getPrefObject("about",this,AppConfig.class);

        if (appConfig!=null){

            privacyPolicyLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(SettingsActivity.this, WebviewActivity.class);
                    intent.putExtra(WebviewActivity.EXTRA_URL,appConfig.getPrivacy());
                    startActivity(intent);
                }
            });
            termsLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(SettingsActivity.this, WebviewActivity.class);
                    intent.putExtra(WebviewActivity.EXTRA_URL,appConfig.getTerms());
                    startActivity(intent);
                }
            });
            faqLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(SettingsActivity.this, WebviewActivity.class);
                    intent.putExtra(WebviewActivity.EXTRA_URL,appConfig.getFaq());
                    startActivity(intent);
                }
            });


            copyrightLabel.setText(appConfig.getRights());

        }

        PackageManager pm = getPackageManager();
        PackageInfo pInfo = null;

        // If the package lookup fails, the exception is only printed and the version label keeps
        // its layout text.
        try {
            pInfo = pm.getPackageInfo(getPackageName(), 0);
            // For a versionName of "2.3", the label reads "Version 2.3".
            versionLabel.setText("Version "+pInfo.versionName);

        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }

        AccountConfig result           =   (AccountConfig) AppUtils.getPrefObject("myProfile", this,AccountConfig.class);
        if (result != null) {

            // The expiry line is hidden when the value is null or empty; otherwise it reads the
            // expiry_date string, a space, then the value.
            if (result.getExpiryDate() != null && !result.getExpiryDate().equals("")) {
                expiryDateLabel.setText(getString(R.string.expiry_date) + " " + result.getExpiryDate());
            } else {
                expiryDateLabel.setVisibility(View.GONE);
            }

            // All three subscription views are hidden together; with no stored profile they all
            // stay visible.
            if (!result.isShowSub()){

               subscriptionLabel.setVisibility(View.GONE);
               subscriptionLayout.setVisibility(View.GONE);
               subscriptionHLabel.setVisibility(View.GONE);
            }

        }

        deactivateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deactivate();
            }
        });
        // The button is hidden only when a profile exists and asks for it; in every other case it
        // is set visible.
        if (result != null && result.isHideDeactivation()){
            deactivateButton.setVisibility(View.GONE);

        }else{
            deactivateButton.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Called from the save menu item. It sends the current switch states and, only on success,
     * stores them locally and closes the screen.
     */
    public void save(){
        progressDialog = ProgressDialog.show(this, "",
                getString(R.string.Loading), true);
        progressDialog.setCancelable(true);
        // Cancelling the dialog cancels the request held in call, so the callback's onResponse
        // never runs its store-and-finish step.
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                if (call != null) {
                    call.cancel();

                }

            }
        });

        AccountConfig myProfile =   (AccountConfig) AppUtils.getPrefObject("myProfile",this,AccountConfig.class);

        // Without a stored profile there is no user id to send, so the dialog is closed and
        // nothing is sent.
        if (myProfile == null) {
            progressDialog.dismiss();
            return;
        }
        final NotificationSettings setSettingsModel  = new NotificationSettings();


        // Each isChecked value becomes "1" or "0"; for example, with only switchLocation on,
        // enableLocation is "1" and every other flag is "0".
        setSettingsModel.setEnableIdUser(switchId.isChecked()?"1":"0");
        setSettingsModel.setUserId(myProfile.getIdUser());
        setSettingsModel.setEnableLocation(switchLocation.isChecked()?"1":"0");
        setSettingsModel.setEnableBirthDay(switchBirthday.isChecked()?"1":"0");
        setSettingsModel.setChannelsNotification(switchChannels.isChecked()?"1":"0");
        setSettingsModel.setNearbyNotification(switchNearby.isChecked()?"1":"0");
        setSettingsModel.setBirthdayNotification(switchBirthdayReminder.isChecked()?"1":"0");
        setSettingsModel.setChatNotification(switchShowNotifications.isChecked()?"1":"0");
        // enableNumber takes its value from the same switch as enableIdUser, so the two are always
        // sent equal.
        setSettingsModel.setEnableNumber(switchId.isChecked()?"1":"0");

        // The same key is used to encrypt the request and to decrypt its reply in the callback.
        final String  key   = AppUtils.getPrefString(ApplicationContext.getContext(), "key_enc_dec");
        final  Gson gson = new Gson();

        String stringModel     =    gson.toJson(setSettingsModel).toString();
        stringModel = AppUtils.stripQuotes(stringModel);

        String encryptedModel;
        try {
            // Any exception from encryption or from building the call goes to the outer catch,
            // which closes the dialog.
            encryptedModel = AesCrypto.encrypt(key, stringModel);

            AppLog.debug("SetSettingsModel:: "+stringModel);

            // Stored in the field so the dialog's cancel listener can reach this request.
            call = apiInterface.setSettings(encryptedModel);

            call.enqueue(new Callback<String>() {

                @Override
                public void onResponse(Call<String> call, final Response<String> response) {

                    // Only an HTTP 200 body is read; any other status just closes the dialog, with
                    // no message shown.
                    if (response.code()==200){

                        String responseString   =   response.body();

                        try {
                            responseString = AppUtils.stripQuotes(responseString);
                            String returnResponde   =   AesCrypto.decrypt(key, responseString);
                            AppLog.debug("SetSettingsModel:: return :: "+returnResponde);
                            StatusResponse   statusResponse = gson.fromJson(returnResponde, StatusResponse.class);
                            // A status code of "0" means success; the local copy is then updated
                            // from the model that was sent, not from the reply, so it matches
                            // exactly what the server accepted.
                            if (statusResponse.getStatusCode().getCode().equals("0")){

                                // settings is null here when init found nothing stored.
                                if (settings==null){

                                    settings    =   new LegacyNotificationSettings();
                                }
                                settings.setEnableIdUser(setSettingsModel.getEnableIdUser());
                                settings.setEnableBirthDay(setSettingsModel.getEnableBirthDay());
                                settings.setEnableLocation(setSettingsModel.getEnableLocation());
                                settings.setChannelsNotification(setSettingsModel.getChannelsNotification());
                                settings.setNearbyNotification(setSettingsModel.getNearbyNotification());
                                settings.setBirthdayNotification(setSettingsModel.getBirthdayNotification());
                                settings.setChatNotification(setSettingsModel.getChatNotification());
                                settings.setEnableNumber(setSettingsModel.getEnableNumber());
                                AppUtils.putPrefObject(settings, "settings", SettingsActivity.this);
                                // The activity closes only on success; on an error code,
                                // handleErrorCode deals with the status and the screen stays open.
                                finish();


                            }else{
                                ApiHelper.handleErrorCode(SettingsActivity.this,statusResponse.getStatusCode());
                            }

                        } catch (Exception e) {

                            // Failures to strip, decrypt or parse the reply are only printed; the
                            // dialog is still closed below.
                            e.printStackTrace();
                        }
                    }
                    // The dialog is dismissed on every reply, whether it parsed, failed with an
                    // error code, threw or was not HTTP 200.
                    if (progressDialog != null)
                        progressDialog.dismiss();
                }

                // Called on network errors and on cancelled calls; the only action is to close the
                // dialog.
                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    if (progressDialog != null)
                        progressDialog.dismiss();

                }
            });
        } catch (Exception e) {
            if (progressDialog != null)
                progressDialog.dismiss();
            e.printStackTrace();
        }

    }
    /**
     * The inflated menu supplies the action_save item that onOptionsItemSelected routes to save.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_edit_profile, menu);
        return true;

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            // The home arrow goes through onBackPressed without calling save, so switch changes
            // that were not saved are lost.
            case android.R.id.home:

                onBackPressed();
                break;
            case R.id.action_save:

                save();
                break;

            // Returning false lets items not handled here fall through to other handlers.
            default:
                handled = false;
                break;
        }
        return handled;
    }

    // Pops this manager's back stack, or that of a visible child fragment; true if something was popped.
    private boolean popBackStack(FragmentManager fm) {
        if (fm!=null) {
            // This manager's own back stack is tried before its children, so the outermost entry
            // is popped first.
            if (fm.getBackStackEntryCount() > 0) {

                fm.popBackStack();
                return true;
            }

            List<Fragment> fragmentList = fm.getFragments();
            if (fragmentList != null && fragmentList.size() > 0) {
                // Searches depth first and stops at the first visible child whose subtree pops an
                // entry; hidden fragments are skipped.
                for (Fragment f : fragmentList) {
                    if (f != null && f.isVisible() && popBackStack(f.getChildFragmentManager()))
                        return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onBackPressed()
    {
        // The activity itself closes only when no fragment back stack had an entry to pop.
        if (!popBackStack(getSupportFragmentManager()))
            super.onBackPressed();
    }
    /**
     * Sends only the user id to the deactivation endpoint. On success it erases the account's
     * local data and restarts at the Launcher.
     */
    public void deactivate(){
        progressDialog = ProgressDialog.show(this, "",
                getString(R.string.Loading), true);
        progressDialog.setCancelable(true);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                if (call != null) {
                    call.cancel();

                }

            }
        });

        // As in save, a missing profile closes the dialog and sends nothing.
        AccountConfig myProfile =   (AccountConfig) AppUtils.getPrefObject("myProfile",this,AccountConfig.class);

        if (myProfile == null) {
            progressDialog.dismiss();
            return;
        }
        final UserIdUpdate setSettingsModel  = new UserIdUpdate();


        setSettingsModel.setIdUser(myProfile.getIdUser());


        final String  key   = AppUtils.getPrefString(ApplicationContext.getContext(), "key_enc_dec");
        final  Gson gson = new Gson();

        String stringModel     =    gson.toJson(setSettingsModel).toString();
        stringModel = AppUtils.stripQuotes(stringModel);

        String encryptedModel;
        try {
            encryptedModel = AesCrypto.encrypt(key, stringModel);

            // The plaintext model is logged under the same tag that save uses.
            AppLog.debug("SetSettingsModel:: "+stringModel);

            // Replaces the shared call field, so a later cancel affects this request.
            call = apiInterface.DeactivateAccount(encryptedModel);

            call.enqueue(new Callback<String>() {

                @Override
                public void onResponse(Call<String> call, final Response<String> response) {

                    if (response.code()==200){

                        String responseString   =   response.body();

                        try {
                            responseString = AppUtils.stripQuotes(responseString);
                            String returnResponde   =   AesCrypto.decrypt(key, responseString);
                            StatusResponse   statusResponse = gson.fromJson(returnResponde, StatusResponse.class);
                            // On success, preferences are cleared first. The key is already held
                            // in the final local, so it is not needed again after they are wiped.
                            if (statusResponse.getStatusCode().getCode().equals("0")){
                                AppUtils.clearPrefs(SettingsActivity.this);
                                // After the database tables are cleared, rows are deleted from
                                // each of the four content providers, using null selection to
                                // match every row.
                                MessengerDatabase.getInstance().clearAllTables();
                                getContentResolver().delete(EntryColumns.CONTENT_URI, null,null);
                                getContentResolver().delete(ChannelColumns.CONTENT_URI, null,null);
                                getContentResolver().delete(PymkColumns.CONTENT_URI, null,null);
                                getContentResolver().delete(UserColumns.CONTENT_URI, null,null);

                                // Both background services are stopped after local data is
                                // removed, then any Facebook login session is ended.
                                stopService(new Intent(SettingsActivity.this, CallService.class));
                                stopService(new Intent(SettingsActivity.this, Messages_service.class));
                                if (LoginManager.getInstance() != null)
                                    LoginManager.getInstance().logOut();
                                // NEW_TASK together with CLEAR_TASK removes this activity and the
                                // rest of the task, so the Launcher starts alone and no explicit
                                // finish is needed.
                                startActivity(new Intent(SettingsActivity.this, Launcher.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));


                            }else{
                                // A non-zero code leaves all local data untouched and hands the
                                // status to the shared error handler.
                                ApiHelper.handleErrorCode(SettingsActivity.this,statusResponse.getStatusCode());
                            }

                        } catch (Exception e) {

                            e.printStackTrace();
                        }
                    }
                    // As in save, the dialog is closed after every reply, whatever the status or
                    // parse result.
                    if (progressDialog != null)
                        progressDialog.dismiss();
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    if (progressDialog != null)
                        progressDialog.dismiss();

                }
            });
        } catch (Exception e) {
            // The dialog is also closed when encryption or request setup throws before anything is
            // sent.
            if (progressDialog != null)
                progressDialog.dismiss();
            e.printStackTrace();
        }

    }


}
