/*
 * Callback run on a single tap; ViewPagerAdapter uses it to open media or toggle the action bar.
 */
package com.evmevik.messenger.chatGallery;

public interface SingleTapListener {
	public void onSingleTap();
}
