/*
 * Holds one pager page as fixed fields: its fragment, its title, and the FragmentPageAdapter
 * passed at construction, kept package-private.
 */
package com.evmevik.messenger.adapters;

import android.support.v4.app.Fragment;

public class FragmentPageInfo {
  final FragmentPageAdapter pagerAdapter;
  public final Fragment fragment;
  public final String title;

  public FragmentPageInfo(FragmentPageAdapter pagerAdapter, Fragment fragment, String title) {
    this.pagerAdapter = pagerAdapter;
    this.fragment = fragment;
    this.title = title;
  }
}
