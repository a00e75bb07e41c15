/*
 * Shows chat preferences from an XML screen and keeps the font size entry's title in step with the
 * chosen value. onResume registers this fragment as a change listener and sets the title from the
 * stored choice, and onPause unregisters it. When the font choice changes, the choice 1 to 4
 * becomes a size from 14 to 20, written through AppUtils under FONT_SIZE, the key RightTextRow
 * reads. The call tone entry and its category are removed when the saved profile has VoIP
 * disabled.
 */
package com.evmevik.messenger.chat;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.RingtonePreference;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.Hala.Messenger.R;
import com.evmevik.messenger.ApplicationContext;
import com.evmevik.messenger.model.AccountConfig;
import com.evmevik.messenger.utils.AppUtils;

/**
 * 
 * Chat settings screen: font size, tones and vibration preferences.
 * 
 **/
public class SettingsFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener{

	SharedPreferences sharedPreferences;
	ListPreference fontSizePref;
	CheckBoxPreference  chatTonePref, notificationVibratePref, notificationVibrateAltPref;
	RingtonePreference notificationTonePref, callTonePref;
	SharedPreferences defaultPrefs;

	/**
	 * Label for the current font choice. It starts empty and keeps its last value when the stored
	 * choice is outside 1 to 4.
	 */
	String fontSizeLabel="";

	
	/**
	 * Takes no arguments, so the fragment carries no argument bundle.
	 */
	public static SettingsFragment newInstance() {
		SettingsFragment fragment = new SettingsFragment();
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// load the preferences from an XML resource

		addPreferencesFromResource(R.xml.fragment_settings);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view built by the superclass is not used, and the screen returns its own inflated
		// layout. The preference lookups below still go through getPreferenceScreen(), which
		// onCreate has already filled.
		super.onCreateView(inflater, container, savedInstanceState);
		setHasOptionsMenu(true);
		
		defaultPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

		View rootView = inflater.inflate(R.layout.fragment_settings_layout,
				container, false);


		fontSizePref =(ListPreference) getPreferenceScreen().findPreference("FONT_SIZE");
		chatTonePref = (CheckBoxPreference) getPreferenceScreen().findPreference("CHAT_TONE");
		notificationVibratePref = (CheckBoxPreference) getPreferenceScreen().findPreference("NOTIFICATION_VIBRATE");
		notificationVibrateAltPref = (CheckBoxPreference) getPreferenceScreen().findPreference("NOTIFICATION_VIBRATE");
		notificationTonePref=(RingtonePreference) getPreferenceScreen().findPreference("notification_tone_pref");
		callTonePref=(RingtonePreference) getPreferenceScreen().findPreference("call_tone_pref");
		//Load account info for this user
		AccountConfig userConfig = (AccountConfig) AppUtils.getPrefObject("myProfile", ApplicationContext.getContext(),AccountConfig.class);
		// The call tone entry is removed from its category before the category itself is removed
		// from the screen, so no call settings remain when VoIP is off.
		if(!userConfig.isEnableVoip()){
			//voip is disabled, remove call tone from preferences
			PreferenceCategory callcat=(PreferenceCategory)findPreference("call_category");
			callcat.removePreference(callTonePref);
			getPreferenceScreen().removePreference(callcat);
			
		}
		return rootView;
	}

	@Override
	public void onResume() {
		
		// Registered on every resume and unregistered in onPause, so font changes update the title
		// only while this screen is showing.
		getPreferenceScreen().getSharedPreferences()
		.registerOnSharedPreferenceChangeListener(this);
		super.onResume();
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
		// A missing value defaults to "1", so the first visit shows the small label.
		if (sharedPreferences.getString("FONT_SIZE", "1").equals("1")){
			fontSizeLabel=getActivity().getString(R.string.small);
		}else if (sharedPreferences.getString("FONT_SIZE", "1").equals("2")){
			fontSizeLabel=getActivity().getString(R.string.normal);
		}else if (sharedPreferences.getString("FONT_SIZE", "1").equals("3")){
			fontSizeLabel=getActivity().getString(R.string.medium);
		}else if (sharedPreferences.getString("FONT_SIZE", "1").equals("4")){
			fontSizeLabel=getActivity().getString(R.string.large);
		}
		fontSizePref.setTitle(getActivity().getString(R.string.font_size)+" : " +fontSizeLabel); //show current font size in the title
		
	}

	@Override
	public void onPause() {
		super.onPause();
		getPreferenceScreen().getSharedPreferences()
				.unregisterOnSharedPreferenceChangeListener(this);
	}


	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		
		// Each branch maps the list value to a label and a size, so "3" gives the medium label and
		// stores "18". Any other value stores nothing and leaves the previous label.
		if(key.equals("FONT_SIZE")){
			//save font size in shared preference			
			if (sharedPreferences.getString("FONT_SIZE", "1").equals("1")){
				fontSizeLabel=getActivity().getString(R.string.small);
				AppUtils.putPrefString(getActivity(), "14",
						"FONT_SIZE");
			}else if (sharedPreferences.getString("FONT_SIZE", "1").equals("2")){
				fontSizeLabel=getActivity().getString(R.string.normal);
				AppUtils.putPrefString(getActivity(), "16",
						"FONT_SIZE");
			}else if (sharedPreferences.getString("FONT_SIZE", "1").equals("3")){
				fontSizeLabel=getActivity().getString(R.string.medium);
				AppUtils.putPrefString(getActivity(), "18",
						"FONT_SIZE");
			}else if (sharedPreferences.getString("FONT_SIZE", "1").equals("4")){
				fontSizeLabel=getActivity().getString(R.string.large);
				AppUtils.putPrefString(getActivity(), "20",
						"FONT_SIZE");
			}
			fontSizePref.setTitle(ApplicationContext.getContext().getString(R.string.font_size)+" : " +fontSizeLabel); //show current font size in the title
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Only the Up button is handled, by a back press. Other items return false.
	    switch (item.getItemId()) {
	        // Respond to the action bar's Up/Home button
	        case android.R.id.home:
	        	getActivity().onBackPressed();
	            return true;
	    }
	    return false;
	}

}
