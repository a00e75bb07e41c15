package com.evmevik.messenger;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * Pager adapter that works on MainActivity's own fragments, tabTitles and tabIcons lists. getItem
 * and getCount read fragments, and addTab appends to all three lists, so the same index refers to
 * one tab in each list. getPageTitle returns null, so the adapter supplies no tab text.
 */
class MainPagerAdapter extends FragmentPagerAdapter {

	final MainActivity activity;
	
	public MainPagerAdapter(MainActivity activity, FragmentManager fm) {
		super(fm);
		this.activity = activity;
	}
	
	@Override
	public Fragment getItem(int position) { 
	    return activity.fragments.get(position); 
	}

	@Override
	public int getCount() {
		return activity.fragments.size();
	}
	
	public void addTab(Fragment fragment, String title, int icon) {
	    activity.fragments.add(fragment);
	    activity.tabTitles.add(title);
	    activity.tabIcons.add(icon);
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return null;
	}
}
