/*
 * Shows a searchable list of countries, where each row has a name, a label and the international
 * dialling prefix worked out from the entry's region tag. The base ArrayAdapter displays the list
 * passed to the constructor, and the filter rewrites that list in place. allCountries keeps a copy
 * taken at construction, and every search reads from it. Rows reuse their views through a
 * CountryRowTag holder stored as the view tag.
 */
package com.evmevik.messenger.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.Hala.Messenger.R;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.evmevik.messenger.model.TaggedEntry;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Country list adapter
 */
@SuppressLint("DefaultLocale")
public class CountryListAdapter extends ArrayAdapter<TaggedEntry> {
  final List<TaggedEntry> countries;
  private final Activity activity;
  List<TaggedEntry> allCountries;
  public CountryListAdapter(Activity activity, List<TaggedEntry> countries) {
    super(activity, R.layout.countries_row, countries);

    // Snapshot copy lets filtering clear countries without losing entries; later changes to the
    // caller's list are not seen here.
    allCountries = new ArrayList<>(countries);

    this.countries = countries;
    this.activity = activity;
  }

  @Override
  @SuppressLint("DefaultLocale")
  public View getView(int position, View convertView, ViewGroup parent) {
    View rowView = convertView;

    if (rowView == null) {
      rowView = activity.getLayoutInflater().inflate(R.layout.countries_row, null);

      CountryRowTag rowTag = new CountryRowTag(this);
      rowTag.nameView = (TextView) rowView.findViewById(R.id.countryName);
      rowTag.regionView = (TextView) rowView.findViewById(R.id.countryRegion);
      rowTag.isoView = (TextView) rowView.findViewById(R.id.countryISO);

      rowView.setTag(rowTag);
    }

    CountryRowTag tag = (CountryRowTag) rowView.getTag();
    tag.nameView.setText(countries.get(position).getName());
    tag.regionView.setText(countries.get(position).getLabel());

    // Region tag goes to libphonenumber, e.g. "FR" gives 33 and the row shows "+33"; an
    // unrecognised region yields 0, shown as "+0".
    int countryCode = PhoneNumberUtil.getInstance().getCountryCodeForRegion(countries.get(position).getTag());
    tag.isoView.setText("+" + countryCode);

    return rowView;
  }

  @Override
  public Filter getFilter() {
    return new Filter() {
      @Override
      protected void publishResults(CharSequence constraint, FilterResults results) {
        if (results.count > 0) {
          ArrayList<TaggedEntry> locals = (ArrayList<TaggedEntry>) results.values;
          // This is the list the base adapter reads, so notifyDataSetChanged redraws with the
          // filtered rows.
          countries.clear();

          for (int i = 0; i < locals.size(); i++) {
            countries.add(locals.get(i));
          }

          notifyDataSetChanged();
        } else {
          countries.clear();
          notifyDataSetChanged();
        }
      }

      @Override
      protected FilterResults performFiltering(CharSequence constraint) {
        final FilterResults oReturn = new FilterResults();
        final List<TaggedEntry> results = new ArrayList<>();

        if (constraint != null && constraint.length() != 0) {
          for (int i = 0; i < allCountries.size(); i++) {
            // Pattern.quote makes the typed text literal, and the surrounding .* turns the full
            // match into a case-insensitive substring test, e.g. "an" keeps "Japan" and "France".
            if (allCountries.get(i).getName().toLowerCase().matches("^.*(" + Pattern.quote(constraint.toString().toLowerCase()) + ").*$"))
              results.add(allCountries.get(i));
          }

          oReturn.count = results.size();
          oReturn.values = results;
        } else {
          // A null or empty query restores the full snapshot.
          oReturn.count = allCountries.size();
          oReturn.values = allCountries;
        }

        return oReturn;
      }
    };
  }
}
