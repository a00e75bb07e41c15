/*
 * Supplies the thumbnail cells of the horizontal strip: each position maps to a file path in the
 * list handed in, and getView loads that file into the cell's ImageView through the shared
 * ImageLoader singleton, which the constructor configures. A freshly built cell gets an
 * ImageClickListener for its position that reports taps to the OnItemClickListener. The last
 * position, when it holds the "0000" marker, shows a stock add icon instead of a file.
 */
package com.evmevik.messenger.chat.gallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.Hala.Messenger.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.util.ArrayList;

public class GalleryImageAdapter extends ArrayAdapter {
    Context context;
    int layoutResId;
    private ArrayList<String> paths;
    private OnItemClickListener itemClickListener;
    ViewHolder viewHolder;

    public View view;

    public int cachedPosition = 0;

    private com.nostra13.universalimageloader.core.listener.ImageLoadingListener imageLoadingListener;

    @Override
    public Object getItem(int position) {
        return (Object) getPath(position);
    }

    public GalleryImageAdapter(Context context, int layoutResourceId, ArrayList<String> filePaths, OnItemClickListener itemClickListener) {
        // The superclass receives a fixed layout id, but cells are inflated in getView from
        // layoutResId.
        super(context, R.layout.gallery_image_list_item, filePaths);
        this.context = context;
        this.paths = filePaths;
        this.layoutResId = layoutResourceId;
        this.itemClickListener = itemClickListener;
        initImageLoader(context);
    }

    /**
     * Sets up the process-wide ImageLoader with five loader threads, one cached size per image in
     * memory, MD5-hashed disk cache file names and LIFO order, so the most recently requested
     * cells load first. The constructor calls this, so the loader is ready before any getView.
     */
    public static void initImageLoader(Context context) {
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPoolSize(5)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .build();
        // Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(config);
    }

    @Override
    public int getCount() {
        return paths.size();
    }

    public String getPath(int position) {
        return paths.get(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        RelativeLayout layout;
        if (convertView == null) {
            // New cells are inflated and get a holder; recycled cells reuse the holder stored as
            // their tag, which skips the findViewById lookup.
            layout = (RelativeLayout) View.inflate(context, layoutResId, null);
            viewHolder = new ViewHolder(this);

            viewHolder.imageView = (ImageView) layout.findViewById(R.id.imgNewsSource);
            viewHolder.imageView.setOnClickListener(new ImageClickListener(itemClickListener, position));

            layout.setTag(viewHolder);
        } else {
            layout = (RelativeLayout) convertView;
            view = layout;
            viewHolder = (ViewHolder) layout.getTag();
        }

        String filePath = getPath(position);

        ImageLoader imageLoader = ImageLoader.getInstance();

        // Loading, an empty URI and a failure all show the contact avatar; RGB_565 stores two
        // bytes per pixel, half of what ARGB_8888 uses.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.avatar_contact)
                .showImageForEmptyUri(R.drawable.avatar_contact)
                .showImageOnFail(R.drawable.avatar_contact)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        // The "0000" entry at the end is the "add more" button
        if(filePath == "0000" && position == paths.size() - 1)
            viewHolder.imageView.setImageResource(android.R.drawable.ic_menu_add);
        else
            imageLoader.displayImage("file:///" + filePath, viewHolder.imageView,
                    options, imageLoadingListener);

        return layout;
    }

}
