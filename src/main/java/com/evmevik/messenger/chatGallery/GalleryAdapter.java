/*
 * Feeds a grid of square cells from a list of GridItems. Images are loaded through the Universal
 * Image Loader singleton, which the constructor configures before the first getView. Any other
 * item type is shown as a fixed icon.
 */
package com.evmevik.messenger.chatGallery;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.Hala.Messenger.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * The media grid: one square cell for each item, showing the picture itself, or an icon for audio,
 * voice notes and video.
 */
public class GalleryAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList<GridItem> items;
    private final int cellSize;

    public GalleryAdapter(Context context, ArrayList<GridItem> items) {
        this.context = context;
        this.items = items;
        // The cell height is fixed from a dimension, while the width fills the grid column.
        cellSize = context.getResources().getDimensionPixelSize(R.dimen.image_thumbnail_size);
        ImageLoaderConfig.initImageLoader(context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not follow an item when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Every cell is created below as an ImageView, so a recycled view is always one.
        ImageView imageView = (ImageView) convertView;
        if (imageView == null) {
            imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, cellSize));
        }
        GridItem item = items.get(position);
        if (item.type.endsWith("_IMAGE")) {
            // Absolute paths become file URIs for the loader; any other path is passed as is.
            String uri = item.path.startsWith("/") ? FileUtils.toFileUri(item.path) : item.path;
            ImageLoader.getInstance().displayImage(uri, imageView, ImageLoaderConfig.createDisplayOptions());
        } else {
            // Cancels a load still running for a recycled cell, so a late image can't replace the
            // icon.
            ImageLoader.getInstance().cancelDisplayTask(imageView);
            // Any type not ending in _VIDEO, voice notes included, gets the audio icon.
            imageView.setImageResource(item.type.endsWith("_VIDEO") ? R.drawable.video_large : R.drawable.audio_large);
        }
        return imageView;
    }
}
