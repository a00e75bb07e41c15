/*
 * Gives the preview ViewPager one zoomable PhotoView page per image path, loaded from the file
 * through the shared ImageLoader. Each page view is returned from instantiateItem as its own key,
 * which is why isViewFromObject compares identity and destroyItem removes that same object.
 */
package com.evmevik.messenger.chat.gallery;

import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.Hala.Messenger.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import uk.co.senab.photoview.PhotoView;

class PhotoPagerAdapter extends PagerAdapter {
    private String[] imagePaths;
    final HorizontalScrollViewActivity activity;

    private com.nostra13.universalimageloader.core.listener.ImageLoadingListener imageLoadingListener;

    public PhotoPagerAdapter(HorizontalScrollViewActivity localPhotoPickerFragment, String[] photoEntries) {
        activity = localPhotoPickerFragment;
        imagePaths = photoEntries;
    }

    @Override
    public int getCount() {
        // One page per array entry; the array holds no add marker, unlike the strip's list.
        return imagePaths.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == ((ImageView) object);
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        PhotoView view = new PhotoView(activity);

        final int padding = activity.getResources().getDimensionPixelSize(R.dimen.padding_medium);
        view.setPadding(padding, padding, padding, padding);

        view.setScaleType(ImageView.ScaleType.FIT_CENTER);
        container.addView(view, 0);

        ImageLoader imageLoader = ImageLoader.getInstance();

        // Same placeholder and RGB_565 options as the strip, so a failed load shows the contact
        // avatar.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.avatar_contact)
                .showImageForEmptyUri(R.drawable.avatar_contact)
                .showImageOnFail(R.drawable.avatar_contact)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        // Loading runs asynchronously; the view is returned at once, showing the placeholder.
        imageLoader.displayImage("file:///" + imagePaths[position], view, options, imageLoadingListener);

        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

        container.removeView((ImageView) object);
    }
}
