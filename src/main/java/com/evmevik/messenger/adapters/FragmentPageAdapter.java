/*
 * Pager adapter over an ordered list of fragments and titles; position n returns the n-th page
 * added.
 */
package com.evmevik.messenger.adapters;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class FragmentPageAdapter extends FragmentStatePagerAdapter {

	Activity activity;
	List<FragmentPageInfo> pages=new ArrayList<FragmentPageInfo>();

	public FragmentPageAdapter(Activity activity, FragmentManager fm) {
		super(fm);
		this.activity = activity;
	}

	@Override
	public Fragment getItem(int position) {
		return pages.get(position).fragment;
	}

	@Override
	public int getCount() {
		return pages.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return pages.get(position).title;
	}

	/**
	 * Appends without notifying the pager, so pages should be added before the adapter is
	 * attached, or notifyDataSetChanged called afterwards.
	 */
	public void addFragment(Fragment fragment, String title) {
		pages.add(new FragmentPageInfo(this, fragment, title));
	}
}
