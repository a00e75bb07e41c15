/*
 * Backs the picker's GridView with the MediaItem list that the activity passes in. getView
 * recycles ImageViews, gives them one shared cell layout, draws the checked state as a coloured
 * padded frame at 70% opacity, and asks the activity's thumbnailLoader to fill each cell. The
 * check marks live in MediaItem.selected, so anything else holding the same list, such as
 * SaveSelectionTask, sees them directly. setImageHeight swaps the shared cell layout and redraws
 * the grid.
 */
package com.evmevik.messenger.chat.gallery;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.Hala.Messenger.R;
import com.evmevik.messenger.chat.gallery.utils.MediaItem;

import java.util.List;

/**
 * The picker's grid: one square thumbnail for each device image, framed and dimmed while checked.
 * The checks are kept in the items themselves.
 */
class ImageGridAdapter extends BaseAdapter {
    private final ImagePickerActivity activity;
    private final Context context;
    private final List<MediaItem> mediaItems;
    private int numColumns;
    /**
     * Shared by every cell and MATCH_PARENT in both directions until setImageHeight gives a
     * height. It is replaced rather than changed, so the identity check in getView notices a new
     * size.
     */
    private GridView.LayoutParams cellParams =
            new GridView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

    ImageGridAdapter(ImagePickerActivity activity, Context context, List<MediaItem> mediaItems) {
        this.activity = activity;
        this.context = context;
        this.mediaItems = mediaItems;
    }

    @Override
    public int getCount() {
        return mediaItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mediaItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView = (ImageView) convertView;
        if (imageView == null) {
            imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        // This is a reference comparison: a recycled view that already holds the current params is
        // left alone, which spares a layout request.
        if (imageView.getLayoutParams() != cellParams) {
            imageView.setLayoutParams(cellParams);
        }
        boolean checked = isChecked(position);
        // The frame is padding over a coloured background, so a checked thumbnail shrinks inside
        // its cell and shows a border image_thumbnail_spacing pixels wide.
        int frame = checked ? context.getResources().getDimensionPixelSize(R.dimen.image_thumbnail_spacing) : 0;
        imageView.setPadding(frame, frame, frame, frame);
        imageView.setBackgroundColor(checked ? ContextCompat.getColor(context, R.color.colorPrimary) : Color.TRANSPARENT);
        imageView.setAlpha(checked ? 0.7f : 1f);
        // Called on every bind, recycled views included; the loader remembers the latest path for
        // each view, so an older load cannot land in this cell.
        activity.thumbnailLoader.loadImage(mediaItems.get(position), imageView);
        return imageView;
    }

    boolean isChecked(int position) {
        return mediaItems.get(position).isSelected();
    }

    void setChecked(int position, boolean checked) {
        mediaItems.get(position).setSelected(checked);
    }

    /**
     * Walks the whole list, so each call costs one pass over all items.
     */
    int getCheckedItemCount() {
        int count = 0;
        for (MediaItem item : mediaItems) {
            if (item.isSelected()) {
                count++;
            }
        }
        return count;
    }

    void clearChecked() {
        for (MediaItem item : mediaItems) {
            item.setSelected(false);
        }
        // Redraws at once, so every frame and dimming disappears together with the checks.
        notifyDataSetChanged();
    }

    int getNumColumns() {
        return numColumns;
    }

    void setNumColumns(int numColumns) {
        this.numColumns = numColumns;
    }

    /** Cells are this many pixels high from now on. */
    void setImageHeight(int height) {
        // A repeated call with the same height costs no new params and no redraw.
        if (height != cellParams.height) {
            cellParams = new GridView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
            notifyDataSetChanged();
        }
    }
}
