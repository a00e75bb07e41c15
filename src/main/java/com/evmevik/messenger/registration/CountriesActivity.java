/*
 * Shows a filterable list of countries and returns the one the user picks to the calling activity.
 * onCreate resolves a flag drawable for each index of EnterNumberActivity's parallel country
 * arrays, then loadCountries builds one TaggedEntry per index from the names, ISO codes, calling
 * codes and flags. Typing in the filter field drives the adapter's filter. A tap returns the name,
 * upper-cased ISO code, flag and the unchanged "old_new" value as the activity result.
 */
package com.evmevik.messenger.registration;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.Hala.Messenger.R;
import com.evmevik.messenger.adapters.CountryListAdapter;
import com.evmevik.messenger.model.TaggedEntry;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("DefaultLocale")
public class CountriesActivity extends AppCompatActivity {

	ListView countriesListView;
	/**
	 * countries, countryAdapter and flagResIds are static and reassigned in every onCreate;
	 * loadCountries reads flagResIds and countries, so both must be set before it runs.
	 */
	static List<TaggedEntry> countries;

	AppCompatEditText filterEditText;

	/**
	 * Passed back unchanged in the result, so the caller can tell which of its requests this
	 * answer belongs to.
	 */
	int oldNewMode = 0;

	static CountryListAdapter countryAdapter;

	TextWatcher filterWatcher;

	static int flagResIds[];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_countries);

		oldNewMode = getIntent().getIntExtra(
				"old_new", 0);
		countriesListView = (ListView) findViewById(R.id.countriesListView);

		// Index i in every EnterNumberActivity array must describe the same country, because
		// flags, names, codes and ISO keys are all paired by position.
		flagResIds = new int[232];

		// add flags
		for (int i = 0; i < EnterNumberActivity.countryCallingCodes.length; i++) {
			// For example, "United States" becomes "united_states". getIdentifier returns 0 when
			// no drawable has that name.
			String flagName = EnterNumberActivity.countryNames[i].toLowerCase();
			if (flagName.contains(" ")) {
				flagName = flagName.replace(" ", "_");
			}
			flagResIds[i] = getResources().getIdentifier(flagName, "drawable",
					getPackageName());
		}

		countries = new ArrayList<TaggedEntry>();
		// load countries
		loadCountries();

		countryAdapter = new CountryListAdapter(this, countries);

		countriesListView.setAdapter(countryAdapter);
		countryAdapter.notifyDataSetChanged();
		countriesListView.setTextFilterEnabled(true);

		filterWatcher = new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				// Filtering runs on every keystroke, with the full current text.
				countryAdapter.getFilter().filter(arg0);
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {
			}
		};

		filterEditText = (AppCompatEditText) findViewById(R.id.filter);

		filterEditText.addTextChangedListener(filterWatcher);

		countriesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				TaggedEntry te = countries.get(position);
				Intent backIntent = new Intent();
				backIntent.putExtra("country_name",
						te.getName());
				// Upper-cases the ISO tag, so the caller always receives codes like "US".
				backIntent.putExtra("country_iso", te.getTag()
						.toUpperCase());
				backIntent.putExtra("country_flag",
						te.getFlag());
				backIntent.putExtra("old_new",
						oldNewMode);
				setResult(Activity.RESULT_OK, backIntent);
				finish();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Detaches the watcher so the filter field no longer triggers the adapter's filter after
		// this activity is destroyed.
		filterEditText.removeTextChangedListener(filterWatcher);
	}

	public static void loadCountries() {
		for (int i = 0; i < EnterNumberActivity.countryNames.length; i++) {
			String name = EnterNumberActivity.countryNames[i];
			String key = EnterNumberActivity.countryIsoCodes[i];
			String callingCode = EnterNumberActivity.countryCallingCodes[i];
			int flagId = flagResIds[i];
			TaggedEntry pw = new TaggedEntry(name, callingCode, flagId, key);
			// Skips an entry equal to one already added, as decided by TaggedEntry.equals.
			if (!countries.contains(pw)) {
				countries.add(pw);
			}
		}
	}
}
