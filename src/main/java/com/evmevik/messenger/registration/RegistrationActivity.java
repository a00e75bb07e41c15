/*
 * Lets the user enter a pin code, fill it automatically from a broadcast, and send it to the
 * server to finish registration. onCreate starts a five-second countdown and wires the continue
 * button to verifyPinCode. That method encrypts a Gson-serialized request with a key from
 * preferences, sends it through Retrofit, and decrypts the reply. Depending on the reply it opens
 * ChoosePackageActivity or Launcher. The pincode receiver is registered only between onResume and
 * onPause, so pins arrive only while this screen is in the foreground.
 */
package com.evmevik.messenger.registration;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatTextView;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.Hala.Messenger.R;
import com.google.gson.Gson;
import com.evmevik.messenger.ApplicationContext;
import com.evmevik.messenger.Launcher;
import com.evmevik.messenger.connectivity.ApiHelper;
import com.evmevik.messenger.connectivity.MyApiEndpointInterface;
import com.evmevik.messenger.model.PackagesResponse;
import com.evmevik.messenger.model.RegistrationRequest;
import com.evmevik.messenger.utils.AesCrypto;
import com.evmevik.messenger.utils.AppLog;
import com.evmevik.messenger.utils.AppUtils;
import com.evmevik.messenger.utils.SnackbarUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RegistrationActivity extends Activity {
    MyApiEndpointInterface apiService;
    Call<String> verifyCall;
    /**
     * Built once when the class loads from the app name string, so ApplicationContext.getContext()
     * must already return a context by then; senders must use this exact action.
     */
    public static final String PINCODE_ACTION = "messenger_pincode_" + ApplicationContext.getContext().getString(R.string.app_name);
    /**
     * Holds only the most recent dialog from showProgress; hideProgress dismisses that one.
     */
    public Dialog progressDialog;

    void showProgress() {
        progressDialog = new Dialog(this, R.style.ThemeDialogCustom);
        // The back key can cancel the spinner, but a touch outside it cannot.
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setContentView(R.layout.progressbar_view);
        progressDialog.show();
    }

    void hideProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(PINCODE_ACTION);
        // Only senders holding ApplicationContext.BROADCAST_PERMISSION can deliver to this
        // receiver.
        this.registerReceiver(pincodeReceiver, filter, ApplicationContext.BROADCAST_PERMISSION, null);
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Must pair with the registration in onResume; unregistering a receiver that was never
        // registered throws IllegalArgumentException.
        if (pincodeReceiver != null)
            this.unregisterReceiver(pincodeReceiver);
        super.onPause();
    }

    private BroadcastReceiver pincodeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(RegistrationActivity.PINCODE_ACTION)) {
                // Expects a Bundle extra "DATA" carrying the pin under "pincodeStr"; the pin goes
                // into the same input the continue button reads.
                Bundle bundle = intent.getBundleExtra("DATA");
                String pincodeStr = bundle.getString("pincodeStr");
                getPhoneNumberInput().setText(pincodeStr);
                if (AppLog.verbose)
                    Log.i("pincode", "pincode received");
                // Removes the sticky copy so re-registering in the next onResume does not
                // redeliver an old pin.
                removeStickyBroadcast(intent);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);
        // Five seconds, ticking every second; when it finishes the call-me text is shown.
        startCountdown(5000);
        apiService = ApiHelper.createApiEndpoint();
        getContinueButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Input that is empty or only whitespace counts as missing, so no request is sent.
                if (getPhoneNumberInput().getText().toString().trim().length() < 1) {
                    Toast.makeText(RegistrationActivity.this, getString(R.string.no_pincode), Toast.LENGTH_SHORT).show();
                } else {
                    verifyPinCode();
                }
            }
        });
    }

    public void verifyPinCode() {
        RegistrationRequest registrationRequest = new RegistrationRequest();
        registrationRequest.setImsi(AppUtils.getImsi(this));
        registrationRequest.setIdUser(AppUtils.getPrefString(this, "user_id"));
        registrationRequest.setPinCode(getPhoneNumberInput().getText().toString().trim());
        registrationRequest.setPushId(AppUtils.getPrefString(this, "gcm_token"));
        // The same key encrypts the request and decrypts the reply, so it is captured as final for
        // the callback.
        final String encKey = AppUtils.getPrefString(ApplicationContext.getContext(), "key_enc_dec");
        final Gson gson = new Gson();
        String rawJson = gson.toJson(registrationRequest).toString();
        // The Gson JSON is passed through stripQuotes before encryption.
        rawJson = AppUtils.stripQuotes(rawJson);
        String encryptedJson = null;
        try {
            // If encryption throws, the outer catch only prints it: no dialog appears and no
            // request is sent.
            encryptedJson = AesCrypto.encrypt(encKey, rawJson);
            showProgress();
            verifyCall = apiService.verifyPinCode(encryptedJson);
            verifyCall.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    // Any status other than 200 is reported as a connection error without reading
                    // the body.
                    if (response.code() == 200) {
                        String str = response.body();
                        try {
                            // The body is passed through stripQuotes before it is decrypted.
                            str = AppUtils.stripQuotes(str);
                            str = AesCrypto.decrypt(encKey, str);
                            PackagesResponse packagesResponse = gson.fromJson(str, PackagesResponse.class);
                            // Only a status code that handleErrorCode accepts (returns true) goes
                            // on to check the pin result.
                            if (ApiHelper.handleErrorCode(RegistrationActivity.this, packagesResponse.getStatusCode())) {
                                // "0" means a wrong pin and "1" a correct one; any other number
                                // does nothing but hide the spinner, and a non-numeric value
                                // throws NumberFormatException into the catch below.
                                switch (Integer.parseInt(packagesResponse.getCorrect())) {
                                    case 0:
                                        SnackbarUtils.showErrorSnackbar(RegistrationActivity.this, getString(R.string.invalid_pin));
                                        break;
                                    case 1:
                                        // With two or more packages the list is saved to
                                        // preferences for the user to choose from; with zero or
                                        // one, registration is marked as paid and the app goes
                                        // straight to Launcher.
                                        if (packagesResponse.getPackages().size() > 1) {
                                            AppUtils.putPrefObject(packagesResponse.getPackages(), "packages_object", RegistrationActivity.this);
                                            AppUtils.putPrefString(RegistrationActivity.this, "AWAITING_PAYMENT", "reg_status");
                                            // NEW_TASK together with CLEAR_TASK clears the current
                                            // task, so back cannot return to registration.
                                            startActivity(new Intent(RegistrationActivity.this, ChoosePackageActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                                            RegistrationActivity.this.finish();
                                        } else {
                                            AppUtils.putPrefString(RegistrationActivity.this, "PAYMENT_SUCCESSFULL", "reg_status");
                                            startActivity(new Intent(RegistrationActivity.this, Launcher.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                                            RegistrationActivity.this.finish();
                                        }
                                        break;
                                }
                            }
                            hideProgress();
                        } catch (Exception e) {
                            e.printStackTrace();
                            hideProgress();
                        }
                    } else {
                        Toast.makeText(RegistrationActivity.this, getString(R.string.internet_cnx_error), Toast.LENGTH_SHORT).show();
                        hideProgress();
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    Toast.makeText(RegistrationActivity.this, getString(R.string.internet_cnx_error), Toast.LENGTH_SHORT).show();
                    hideProgress();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    final AppCompatEditText getPhoneNumberInput() {
        return (AppCompatEditText) findViewById(R.id.enternumber_phone_number);
    }

    private AppCompatButton getContinueButton() {
        return (AppCompatButton) findViewById(R.id.enternumber_continue);
    }

    final AppCompatTextView getCounterTextView() {
        return (AppCompatTextView) findViewById(R.id.counter_time);
    }

    final AppCompatTextView getCallMeTextView() {
        return (AppCompatTextView) findViewById(R.id.call_me);
    }

    /**
     * time is the total length in milliseconds; each tick shows the remaining time as minutes and
     * seconds.
     */
    private void startCountdown(int time) {
        new CountDownTimer(time, 1000) {
            public void onTick(long millisUntilFinished) {
                Date date = new Date(millisUntilFinished);
                // Remaining milliseconds are formatted as a Date, for example 4000 ms has the
                // seconds field 04.
                String formatted = new SimpleDateFormat("mm:ss").format(date);
                getCounterTextView().setText(formatted);

            }

            public void onFinish() {
                getCounterTextView().setText("");
                getCallMeTextView().setText(getString(R.string.call_me_now));
            }
        }.start();
    }
}
