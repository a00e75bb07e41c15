package com.evmevik.messenger.imageloader;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.d.c;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class FadeInImageListener extends c {

	/**
	 * Shared by every instance and never cleared, so a URI already in this list skips the fade for
	 * the rest of the process.
	 */
	static final List<String> displayedUris = Collections.synchronizedList(new LinkedList<String>());

	@Override
	public void a(String imageUri, View view, Bitmap loadedImage) {
		if (loadedImage != null) {
			ImageView imageView = (ImageView) view;
			// Fade in only the first time an image is shown
			boolean firstDisplay = !displayedUris.contains(imageUri);
			if (firstDisplay) {
				com.nostra13.universalimageloader.core.b.b.b(imageView, 333);
				displayedUris.add(imageUri);
			}
		}
	}
}
