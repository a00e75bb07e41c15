/*
 * Holds the three text views of one country row so a recycled row skips repeated view lookups.
 */
package com.evmevik.messenger.adapters;

import android.widget.TextView;

/**
 * Represent Country list row tag
 */
class CountryRowTag {
  final CountryListAdapter adapter;
  TextView nameView;
  TextView regionView;
  TextView isoView;
  CountryRowTag(CountryListAdapter adapter) {
    this.adapter = adapter;
  }
}
