/*
 * Fades an image in over 500 ms the first time its URI finishes loading, as a Universal Image
 * Loader listener. Later loads of the same URI appear without animation.
 */
package com.evmevik.messenger.chat;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

class FadeInImageListener extends SimpleImageLoadingListener {
	/**
	 * Holds every URI that has already faded in. Entries are only added, never removed, so each
	 * distinct URI animates at most once per listener.
	 */
	final List<String> shownUris = Collections.synchronizedList(new LinkedList<String>());
	final PlaceInfoAdapter owner;

	FadeInImageListener(PlaceInfoAdapter adapter) {
		owner = adapter;
	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		// A null bitmap means nothing was shown, so nothing is animated or recorded.
		if (loadedImage != null) {
			ImageView imageView = (ImageView) view;
			boolean firstDisplay = !shownUris.contains(imageUri);
			if (firstDisplay) {
				FadeInBitmapDisplayer.animate(imageView, 500); // 500ms FadeIn
				shownUris.add(imageUri);
			}
		}
	}
}
