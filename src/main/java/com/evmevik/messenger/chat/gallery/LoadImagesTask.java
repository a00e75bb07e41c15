/*
 * Fills ImagePickerActivity's media list and wires up its grid. doInBackground reuses the list
 * kept in RetainFragment when there is one. Otherwise it queries MediaStore for external images
 * newest first, builds a MediaItem per row and stores the list back in RetainFragment.
 * onPostExecute then runs on the main thread: it creates ImageGridAdapter as the activity's
 * selectionAdapter, sets it on the grid and sizes the columns on the first layout. If any rows
 * matched selectedPaths, it also restores their checks and opens the action mode.
 */
package com.evmevik.messenger.chat.gallery;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.GridView;
import android.widget.TextView;

import com.Hala.Messenger.R;
import com.evmevik.messenger.chat.MediaHelper;
import com.evmevik.messenger.chat.gallery.utils.MediaItem;
import com.evmevik.messenger.chat.gallery.utils.RetainFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressLint("UseSparseArrays")
class LoadImagesTask extends AsyncTask<Void, Void, Void> {
    boolean hasSelected = false;
    final ImagePickerActivity activity;
    ArrayList<String> selectedPaths;
    /**
     * Row counter during the query, so the keys of selectedPositions are grid positions in the
     * same newest-first order.
     */
    int itemIndex = 0;

    HashMap<Integer, Boolean> selectedPositions = new HashMap<Integer, Boolean>();

    LoadImagesTask(ImagePickerActivity localPhotoPickerFragment) {
        activity = localPhotoPickerFragment;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Starts empty on each run, before the background query compares paths against it.
        selectedPaths = new ArrayList<String>();
    }

    @Override
    protected Void doInBackground(Void... args) {

        RetainFragment retainFragment =
                RetainFragment.getInstance(activity.getSupportFragmentManager());

        List<MediaItem> savedItems = (List<MediaItem>) retainFragment.getSelectedItems();

        // A null list means no earlier load is retained, so the device is queried; otherwise the
        // retained list is reused and no query runs.
        if (savedItems == null) {

            activity.setMediaItems(new ArrayList<MediaItem>());

            ContentResolver cr = activity.activityContext.getContentResolver();

            Cursor cursor;
            String[] projection = {
                    MediaStore.Images.Media._ID,
                    MediaStore.Images.Media.TITLE,
                    MediaStore.Images.Media.DATA,
                    MediaStore.Images.Media.MIME_TYPE,
                    MediaStore.Images.Media.SIZE,
                    MediaStore.Images.Media.ORIENTATION
            };
            cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, "date_added DESC");

            try {
                while (cursor.moveToNext()) {
                    // DATA supplies both path arguments, and SIZE supplies the file size in bytes.
                    MediaItem mediaItem = new MediaItem(cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA)), "",cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media.SIZE)), cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA)));
                    if (selectedPaths.contains(cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA)))) {
                        hasSelected = true;
                        mediaItem.setSelected(true);
                        selectedPositions.put(itemIndex, true);
                    }
                    int index;
                    try {
                        // A missing or unreadable orientation falls back to 0.
                        index = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media.ORIENTATION));
                    } catch (Exception e) {
                        index = 0;
                    }
                    mediaItem.setIndex(index);
                    activity.getMediaItems().add(mediaItem);
                    itemIndex++;
                }
            } catch (Exception e) {
                // Any failure in the loop ends the scan with the rows read so far, including a
                // null cursor whose moveToNext throws. It then posts a centred "no image" label as
                // the grid's empty view; the label starts GONE, and the grid shows it only while
                // the adapter is empty.
                MediaHelper.postToMainThread(new Runnable() {
                    @Override
                    public void run() {
                        TextView noIMG = new TextView(activity.activityContext);
                        noIMG.setText(activity.activityContext.getResources().getString(R.string.no_image));
                        noIMG.setGravity(Gravity.CENTER);
                        noIMG.setTextSize(16);
                        noIMG.setTypeface(null, Typeface.BOLD);
                        noIMG.setVisibility(View.GONE);
                        ((ViewGroup) activity.getGridView().getParent()).addView(noIMG);
                        activity.getGridView().setEmptyView(noIMG);
                    }
                });
            } finally {
                // A null cursor is guarded here, so close is skipped.
                if (cursor != null) {
                    cursor.close();
                }
            }
            // Retained so that a recreated activity reuses this list instead of querying again.
            retainFragment.setSelectedItems(activity.getMediaItems());

        } else {
            activity.setMediaItems(savedItems);
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);

        activity.selectionAdapter = new ImageGridAdapter(activity, activity.activityContext, activity.getMediaItems());
        activity.setAdapter(activity.selectionAdapter);

        final GridView view = (GridView) activity.getGridView();

        activity.thumbnailLoader.setPauseWork(false);

        activity.getGridView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Columns are computed only while the adapter still reports zero, on a layout pass
                // where the grid has width. A grid 1080 px wide with 100 px thumbnails and 4 px
                // spacing gives 1080 / 104 = 10 columns and a height of 1080 / 10 - 4 = 104. A
                // zero width gives 0 columns and waits for a later pass.
                if (activity.selectionAdapter.getNumColumns() == 0) {
                    final int numColumns = (int) Math.floor(view.getWidth() / (activity.thumbnailSize + activity.thumbnailSpacing));
                    if (numColumns > 0) {
                        final int columnWidth = (view.getWidth() / numColumns) - activity.thumbnailSpacing;
                        activity.selectionAdapter.setNumColumns(numColumns);
                        activity.selectionAdapter.setImageHeight(columnWidth);
                        Log.d("ImagePickerFragment", "onCreateView - numColumns set to " + numColumns);
                    }
                }
            }
        });

        activity.thumbnailLoader.setScrollListener(new SelectedImageAdapter(activity, activity.getMediaItems()));

        view.setAdapter(activity.getAdapter());

        activity.selectionAdapter.notifyDataSetChanged();

        // Skipped when a mode is already open; otherwise the restored checks are applied before
        // the mode starts, so onPrepareActionMode sees a nonzero count and keeps the mode open.
        if (hasSelected && activity.actionMode == null) {
            for (Integer position : selectedPositions.keySet()) {
                activity.selectionAdapter.setChecked(position, true);
            }
            activity.startSupportActionMode(new ActionModeCallback(activity));
            activity.actionMode.invalidate();
        }
    }
}
