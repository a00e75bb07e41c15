/*
 * Detects the SIM's country and fills the country fields of EnterNumberActivity. onPreExecute
 * reads the SIM country ISO on the UI thread. doInBackground then resolves a flag drawable for
 * every country and finds the name that matches that ISO. onPostExecute hands off to
 * applyCountryResult, which derives the dial code, shows it and saves the name, ISO and dial code
 * to preferences.
 */
package com.evmevik.messenger.registration;

import android.content.Context;
import android.os.AsyncTask;
import android.telephony.TelephonyManager;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.evmevik.messenger.utils.AppUtils;

class CountryInfoTask extends AsyncTask<Void, Void, Void> {
    final EnterNumberActivity activity;
    /**
     * Name and flag of the country whose ISO matches the SIM's; they stay null and 0 when nothing
     * matches, and the last match wins if several do.
     */
    String name;
    int flag;
    PhoneNumberUtil phoneUtil;
    TelephonyManager telephonyManager;

    CountryInfoTask(EnterNumberActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void onPostExecute(Void result) {
        applyCountryResult(result);
    }

    @Override
    protected void onPreExecute() {
        phoneUtil = PhoneNumberUtil.getInstance();
        telephonyManager = (TelephonyManager) activity.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        // Uppercased so it can be compared with equals against the entries of countryIsos below.
        activity.countryIso = telephonyManager.getSimCountryIso().toUpperCase();
        activity.selectedCountryIso = activity.countryIso;
        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            activity.countryNames = EnterNumberActivity.COUNTRY_NAMES;
            activity.countryCodes = EnterNumberActivity.COUNTRY_CODES;
            activity.countryIsos = EnterNumberActivity.COUNTRY_ISOS;
            activity.flagIds = new int[232];
            for (int i = 0; i < EnterNumberActivity.COUNTRY_ISOS.length; i++) {
                // Flag drawables are looked up by the lowercased country name with spaces turned
                // into underscores, e.g. "United States" gives "united_states"; a missing drawable
                // yields resource id 0.
                String uri = activity.countryNames[i].toLowerCase();
                if (uri.contains(" "))
                    uri = uri.replace(" ", "_");
                activity.flagIds[i] = activity.getResources().getIdentifier(uri, "drawable", activity.getApplicationContext().getPackageName());
            }
            for (int i = 0; i < activity.countryIsos.length; i++) {
                if (activity.countryIsos[i].equals(activity.countryIso)) {
                    name = EnterNumberActivity.COUNTRY_NAMES[i];
                    flag = activity.flagIds[i];
                    AppUtils.putPrefString(activity.getApplicationContext(), name, "country_name");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    void applyCountryResult(Void result) {
        activity.countryName = name;
        activity.selectedCountryIso = activity.countryIso.toUpperCase();
        // Dial code from libphonenumber for the detected region, e.g. "US" gives 1, shown as "+1";
        // an unknown region gives 0.
        activity.countryDialCode = phoneUtil.getCountryCodeForRegion(activity.countryIso);
        activity.countryDialCodeText = activity.countryDialCode + "";
        activity.getCountryCodeView().setText("+" + activity.countryDialCodeText);
        AppUtils.putPrefString(activity.getApplicationContext(), name, "country_name");
        AppUtils.putPrefString(activity.getApplicationContext(), activity.countryIso, "country_iso");
        AppUtils.putPrefString(activity.getApplicationContext(), activity.countryDialCodeText + "", "country_key_code");
        super.onPostExecute(result);
    }
}
