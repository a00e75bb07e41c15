/*
 * Registration's first step. A static block builds alphabetical country tables from
 * libphonenumber. onCreate starts CountryInfoTask, wires the country picker and the continue
 * button, and can jump straight to PIN entry. A country picked in CountriesActivity comes back
 * through onActivityResult, which derives the dial code and saves the choice in preferences.
 * registerNumber sends the SIM details, dial code and number encrypted with a fixed key; on a good
 * reply it stores the user id, the per-user key and the PIN settings before opening
 * RegistrationActivity.
 */
package com.evmevik.messenger.registration;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.widget.Toast;

import com.Hala.Messenger.R;
import com.google.gson.Gson;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.evmevik.messenger.connectivity.ApiHelper;
import com.evmevik.messenger.connectivity.MyApiEndpointInterface;
import com.evmevik.messenger.model.NextStepResponse;
import com.evmevik.messenger.model.RegistrationRequest2;
import com.evmevik.messenger.utils.AesCrypto;
import com.evmevik.messenger.utils.AppUtils;
import com.evmevik.messenger.utils.SnackbarUtils;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * First screen: the phone number and its country (the SIM's, or one picked in CountriesActivity).
 * Registers the number with the server, keeps the user id and key it hands out, then opens the PIN entry.
 */
public class EnterNumberActivity extends AppCompatActivity {

    /** Countries by English name: each calling code's main region, and every member of the North American plan. */
    static final String[] COUNTRY_NAMES, COUNTRY_ISOS, COUNTRY_CODES;

    static {
        // Runs once, when the class loads; the library's metadata supplies every calling code it
        // supports.
        PhoneNumberUtil util = PhoneNumberUtil.getInstance();
        // A TreeMap sorts entries by English country name. If two regions shared a display name,
        // the later put would replace the earlier one.
        Map<String, String[]> byName = new TreeMap<>();
        for (int code : util.getSupportedCallingCodes()) {
            List<String> regions = util.getRegionCodesForCountryCode(code);
            // Calling code 1 is shared by many regions, so all of them are kept. Every other code
            // keeps only the first region the library lists for it, so any other region sharing
            // that code gets no entry of its own.
            for (String iso : code == 1 ? regions : regions.subList(0, 1)) {
                // Non-geographic numbering entities have no country name, so they are left out.
                if (!iso.equals(PhoneNumberUtil.REGION_CODE_FOR_NON_GEO_ENTITY)) {
                    // A Locale with an empty language and only the region gives the country's
                    // English name, e.g. "FR" gives "France". The stored value pairs the ISO code
                    // with the calling code as text.
                    byName.put(new Locale("", iso).getDisplayCountry(Locale.ENGLISH), new String[]{iso, "" + code});
                }
            }
        }
        // The three arrays are parallel: index i in each describes the same country, in name
        // order.
        COUNTRY_NAMES = byName.keySet().toArray(new String[0]);
        COUNTRY_ISOS = new String[COUNTRY_NAMES.length];
        COUNTRY_CODES = new String[COUNTRY_NAMES.length];
        for (int i = 0; i < COUNTRY_NAMES.length; i++) {
            COUNTRY_ISOS[i] = byName.get(COUNTRY_NAMES[i])[0];
            COUNTRY_CODES[i] = byName.get(COUNTRY_NAMES[i])[1];
        }
    }

    /**
     * These are public aliases of the same arrays, not copies, so a write through either name is
     * seen through both.
     */
    public static String[] countryNames = COUNTRY_NAMES;
    public static String[] countryIsoCodes = COUNTRY_ISOS;
    public static String[] countryCallingCodes = COUNTRY_CODES;

    String[] countryCodes, countryIsos;
    int[] flagIds;
    /**
     * These start empty. registerNumber sends countryDialCodeText as it stands, so if no country
     * has been set, the code sent is empty.
     */
    String countryIso = "", selectedCountryIso = "", countryName, countryDialCodeText = "";
    int countryDialCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enter_number);
        new CountryInfoTask(this).execute();
        findViewById(R.id.country_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 1 is the one onActivityResult checks for.
                startActivityForResult(new Intent(EnterNumberActivity.this, CountriesActivity.class), 1);
            }
        });
        getContinueButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only blank input is refused here; the number's format is left for the server to
                // judge.
                if (getPhoneNumberInput().getText().toString().trim().isEmpty()) {
                    Toast.makeText(EnterNumberActivity.this, getString(R.string.no_number), Toast.LENGTH_SHORT).show();
                } else {
                    registerNumber();
                }
            }
        });
        // The number was registered before the app was left: the PIN the server sent is still awaited.
        if ("already_have_pin".equals(getIntent().getStringExtra("reg_status"))) {
            // This activity is not finished, so pressing back from PIN entry returns here and the
            // number can be changed. The extra is compared with the same value that a successful
            // registration stores under reg_status.
            startActivity(new Intent(this, RegistrationActivity.class));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or a missing Intent leaves the previous country in place.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK && data != null) {
            countryName = data.getStringExtra("country_name");
            countryIso = selectedCountryIso = data.getStringExtra("country_iso");
            // The dial code is looked up from the ISO code rather than taken from the picker, e.g.
            // "DE" gives 49; an unrecognised region gives 0.
            countryDialCode = PhoneNumberUtil.getInstance().getCountryCodeForRegion(countryIso);
            countryDialCodeText = countryDialCode + "";
            getCountryCodeView().setText("+" + countryDialCodeText);
            getCountryNameView().setText(countryName);
            getFlagView().setImageResource(data.getIntExtra("country_flag", 0));
            // putPrefString takes the value first and the key second; these three keys persist the
            // chosen country.
            AppUtils.putPrefString(this, countryName, "country_name");
            AppUtils.putPrefString(this, countryIso, "country_iso");
            AppUtils.putPrefString(this, countryDialCodeText, "country_key_code");
        }
    }

    void registerNumber() {
        RegistrationRequest2 request = new RegistrationRequest2();
        // The SIM's MCC, MNC and IMSI are sent along with the typed number.
        request.setMcc(AppUtils.getSimMcc(this));
        request.setMnc(AppUtils.getSimMnc(this));
        request.setImsi(AppUtils.getImsi(this));
        request.setCountryCode(countryDialCodeText);
        request.setMobile(getPhoneNumberInput().getText().toString().trim());
        request.setPushId(AppUtils.getPrefString(this, "gcm_token"));
        request.setIdApplication("1");
        // The per-user key only comes back in this very reply, so both the request and the reply
        // use a fixed shared key instead.
        final String key = MyApiEndpointInterface.REGISTRATION_KEY;
        final Gson gson = new Gson();
        try {
            // The request JSON goes through AppUtils.stripQuotes before encryption, and the reply
            // goes through it again before decryption.
            Call<String> call = ApiHelper.createApiEndpoint().Registration(AesCrypto.encrypt(key, AppUtils.stripQuotes(gson.toJson(request))));
            // The button is disabled only after the call is built, so a failure to encrypt leaves
            // it usable. Each callback enables it again, which blocks a second registration while
            // one is in flight.
            getContinueButton().setEnabled(false);
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    // Retrofit delivers callbacks on the Android main thread, so views can be
                    // touched here.
                    getContinueButton().setEnabled(true);
                    try {
                        // A null body from a non-2xx reply, or a failure to decrypt or parse, ends
                        // in the catch below.
                        NextStepResponse reply = gson.fromJson(AesCrypto.decrypt(key, AppUtils.stripQuotes(response.body())), NextStepResponse.class);
                        // Nothing is stored unless handleErrorCode returns true.
                        if (ApiHelper.handleErrorCode(EnterNumberActivity.this, reply.getStatusCode())) {
                            AppUtils.putPrefString(EnterNumberActivity.this, reply.getIdUser(), "user_id");
                            // This per-user key is what later screens, such as ReportActivity and
                            // SearchActivity, read back as key_enc_dec.
                            AppUtils.putPrefString(EnterNumberActivity.this, reply.getKeyEncDec(), "key_enc_dec");
                            AppUtils.putPrefString(EnterNumberActivity.this, reply.getVerificationMessage(), "verification_message");
                            AppUtils.putPrefString(EnterNumberActivity.this, reply.getPinCodeLength(), "pincodeLenght");
                            // This value is the one onCreate compares the reg_status extra
                            // against.
                            AppUtils.putPrefString(EnterNumberActivity.this, "already_have_pin", "reg_status");
                            startActivity(new Intent(EnterNumberActivity.this, RegistrationActivity.class));
                        }
                    } catch (Exception e) {
                        SnackbarUtils.showErrorSnackbar(EnterNumberActivity.this, getString(R.string.error_occured));
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    getContinueButton().setEnabled(true);
                    SnackbarUtils.showErrorSnackbar(EnterNumberActivity.this, getString(R.string.internet_cnx_error));
                }
            });
        } catch (Exception e) {
            // Reached when building or encrypting the request throws; the button has not been
            // disabled at that point.
            SnackbarUtils.showErrorSnackbar(this, getString(R.string.error_occured));
        }
    }

    /**
     * Views are looked up on every call rather than being cached.
     */
    AppCompatTextView getCountryCodeView() {
        return (AppCompatTextView) findViewById(R.id.country_code);
    }

    AppCompatTextView getCountryNameView() {
        return (AppCompatTextView) findViewById(R.id.country_name);
    }

    AppCompatImageView getFlagView() {
        return (AppCompatImageView) findViewById(R.id.country_flag);
    }

    AppCompatEditText getPhoneNumberInput() {
        return (AppCompatEditText) findViewById(R.id.phone_number);
    }

    AppCompatButton getContinueButton() {
        return (AppCompatButton) findViewById(R.id.register_number);
    }
}
