/*
 * Configures Universal Image Loader for the gallery. initImageLoader sets up the shared
 * ImageLoader singleton, and the option builders produce per-display settings that are passed to
 * displayImage. ViewPagerAdapter initialises the loader in its constructor and requests new
 * display options for every image page it builds.
 */
package com.evmevik.messenger.chatGallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.Hala.Messenger.R;
import com.evmevik.messenger.ApplicationContext;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

public class ImageLoaderConfig {

    public static void initImageLoader(Context context) {
        // Uses five worker threads. LIFO order decodes the most recently requested image first,
        // which is usually the page the user just moved to. Disk cache files are named by the MD5
        // hash of the URI, and only one decoded size per URI stays in memory.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(ApplicationContext.getContext())
                .threadPoolSize(5)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .build();
        ImageLoader.getInstance().init(config);
    }

    public static DisplayImageOptions createDisplayOptions() {
        // Uses the same placeholder while loading, for an empty URI and on failure. RGB_565 stores
        // 2 bytes per pixel instead of 4, so a 1000x1000 image takes about 2 MB rather than 4 MB.
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.bg_no_photo)
                .showImageForEmptyUri(R.drawable.bg_no_photo)
                .showImageOnFail(R.drawable.bg_no_photo)
                .decodingOptions(createBitmapOptions())
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    public static BitmapFactory.Options createBitmapOptions(){
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.outWidth=60;
        options.outHeight=60;
        return options;

    }

}
