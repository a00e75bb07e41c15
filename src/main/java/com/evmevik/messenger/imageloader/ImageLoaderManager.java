/*
 * Sets up the process-wide Universal Image Loader instance and keeps two sets of display options:
 * rounded avatars with a placeholder, and plain images scaled exactly to their views. The
 * constructor configures the loader before building the options, so getImageLoader returns a
 * configured instance.
 */
package com.evmevik.messenger.imageloader;

import android.content.Context;
import android.graphics.Bitmap;

import com.Hala.Messenger.R;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.L;

public class ImageLoaderManager {

	Context context;
	private ImageLoader imageLoader;
	/**
	 * Shows avatar_contact while loading, for an empty URI and on failure, then draws the loaded
	 * image with 150-pixel rounded corners.
	 */
	public DisplayImageOptions avatarOptions;
	ImageLoadingListener loadingListener;
	public DisplayImageOptions imageOptions;

	public ImageLoaderManager(Context context) {
		this.context = context;
		imageLoader = ImageLoader.getInstance();
		// Configures the same process-wide instance that getInstance() returned for imageLoader above.
		initImageLoader(context);
		L.disableLogging();
		
		avatarOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.avatar_contact)
				.showImageForEmptyUri(R.drawable.avatar_contact)
				.showImageOnFail(R.drawable.avatar_contact).cacheInMemory(true)
				.displayer(new RoundedBitmapDisplayer(150)).cacheOnDisk(true).bitmapConfig(Bitmap.Config.ARGB_8888)
				 .build();
		
		loadingListener=new FadeInImageListener();
		
		// ImageScaleType.EXACTLY decodes each image scaled down to the target view size.
		imageOptions = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY)
		.bitmapConfig(Bitmap.Config.ARGB_8888)
		 .build();

	}

	/**
	 * Passes the config to the instance from getInstance(), not to a new loader, so every holder of that
	 * instance is affected.
	 */
	public void initImageLoader(Context context) {
		
		// Five loader threads take tasks newest-first (LIFO), memory keeps one size per image, and
		// disk cache files are named by the MD5 of the URI.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
				.threadPoolSize(5)
				.denyCacheImageMultipleSizesInMemory().diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO).build();
		
		ImageLoader.getInstance().init(config);
	}
	
	public ImageLoader getImageLoader(){
		return  imageLoader;
	}
}
