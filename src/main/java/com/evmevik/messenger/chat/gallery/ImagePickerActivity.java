/*
 * Lets the user pick up to ten device images from a grid. onCreate sets up the thumbnail loader
 * and the grid listeners, then LoadImagesTask fills mediaItems and, on the main thread, installs
 * ImageGridAdapter as both selectionAdapter and the grid's adapter. The grid shows no items before
 * that, so taps only arrive once selectionAdapter exists. Taps and long presses toggle checks,
 * refusing images over 10,000,000 bytes or beyond the limit, and a support ActionMode driven by
 * ActionModeCallback shows the count. A result for request code 1 is passed back up as this
 * activity's own result.
 */
package com.evmevik.messenger.chat.gallery;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.Toast;

import com.Hala.Messenger.R;
import com.evmevik.messenger.chat.gallery.utils.CacheParams;
import com.evmevik.messenger.chat.gallery.utils.CacheUtils;
import com.evmevik.messenger.chat.gallery.utils.DiskImageResizer;
import com.evmevik.messenger.chat.gallery.utils.ImageCache;
import com.evmevik.messenger.chat.gallery.utils.ImageResizer;
import com.evmevik.messenger.chat.gallery.utils.MediaItem;

import java.util.ArrayList;
import java.util.List;

@SuppressLint({"NewApi", "UseSparseArrays"})
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ImagePickerActivity extends AppCompatActivity{
    // Set to this activity in onCreate; ActionModeCallback and LoadImagesTask read it for strings
    // and the content resolver.
    public Context activityContext;
    private AbsListView gridView;
    private BaseAdapter adapter;
    private List<MediaItem> mediaItems;
    ArrayList<MediaItem> allMedia;

    Toast toast;
    // Non-null while the contextual mode is shown; ActionModeCallback sets it on create and clears
    // it on destroy.
    ActionMode actionMode;
    boolean actionModeIdle = true;
    ImageGridAdapter selectionAdapter;

    private Toolbar mToolbar;

    int thumbnailSize;
    int thumbnailSpacing;
    ImageResizer thumbnailLoader;

    public void setGridView(final AbsListView gridView) {
        this.gridView = gridView;
    }

    public AbsListView getGridView() {
        return gridView;
    }

    public void setAdapter(final BaseAdapter adapter) {
        this.adapter = adapter;

    }

    public BaseAdapter getAdapter() {
        return adapter;
    }

    public void setMediaItems(final List<MediaItem> mediaItems) {
        this.mediaItems = mediaItems;
    }

    public List<MediaItem> getMediaItems() {
        return this.mediaItems;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_picker);
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        activityContext = this;
        allMedia = new ArrayList<MediaItem>();

        thumbnailSize = getResources().getDimensionPixelSize(R.dimen.image_thumbnail_size);
        thumbnailSpacing = getResources().getDimensionPixelSize(R.dimen.image_thumbnail_spacing);

        CacheParams cacheParams = new CacheParams("thumbs");
        // A third of the app's memory class, in bytes: a 96 MB class gives 1024 * 1024 * 96 / 3 =
        // 33,554,432.
        cacheParams.memCacheSize = 1024 * 1024 * CacheUtils.getMemoryClassMb(activityContext) / 3;

        // The cache sized above is attached here; LoadImagesTask later unpauses this loader and
        // gives it the grid's scroll listener.
        thumbnailLoader = new DiskImageResizer(activityContext, thumbnailSize);
        thumbnailLoader.setLoadingImage(R.drawable.empty_photo);
        thumbnailLoader.setImageCache(ImageCache.getInstance(this, cacheParams));
        thumbnailLoader.setExitTasksEarly(false);

        setGridView((GridView) findViewById(R.id.gridView));
        getGridView().setOnItemClickListener(itemClickListener);
        getGridView().setOnItemLongClickListener(itemLongClickListener);

        // Runs the media query off the main thread; the grid stays empty until the task's
        // onPostExecute sets the adapter.
        new LoadImagesTask(this).execute();
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        public void onItemClick(AdapterView parent, View v, int position, long id) {

            // With the mode open, each tap toggles one item, and the title is kept equal to the
            // checked count.
            if (ImagePickerActivity.this.actionMode != null) {

                if (selectionAdapter.isChecked(position)) {

                    selectionAdapter.setChecked(position, false);

                    // Removing the last check ends the mode; onDestroyActionMode then clears the
                    // checks and sets actionMode to null.
                    if (selectionAdapter.getCheckedItemCount() == 0) {

                        actionMode.finish();
                        actionModeIdle = true;

                    } else if (isSelectionLimitReached()) {
                        // Reached only when more than nine items are still checked after the
                        // uncheck, and in that case the title is not updated.
                        showToast(getString(R.string.image_limit));
                    } else {

                        // Show the new number of selected items in the title
                        actionMode.setTitle(
                                selectionAdapter.getCheckedItemCount()
                                        + ImagePickerActivity.this.activityContext.getString(R.string.selected)
                        );
                    }

                } else {
                    // The limit test comes first, so with ten items checked an oversized image
                    // still gets the limit message.
                    if (isSelectionLimitReached()) {
                        showToast(getString(R.string.image_limit));
                    }else if(getMediaItems().get(position).getSize() > 10000000){
                        showToast(getString(R.string.greater_than));
                    } else {

                        selectionAdapter.setChecked(position, true);

                        actionMode.setTitle(
                                selectionAdapter.getCheckedItemCount()
                                        + ImagePickerActivity.this.activityContext.getString(R.string.selected)
                        );
                    }
                }

                selectionAdapter.notifyDataSetChanged();

            } else {

                // Without an open mode, the tap toggles the item, and then the mode is started to
                // show the result.
                if (selectionAdapter.isChecked(position)) {

                    selectionAdapter.setChecked(position, false);

                } else {

                    if (isSelectionLimitReached()) {

                        showToast(getString(R.string.image_limit));

                    } else if(getMediaItems().get(position).getSize() > 10000000){
                        showToast(getString(R.string.greater_than));
                    } else {

                        selectionAdapter.setChecked(position, true);
                    }
                }

                // onCreateActionMode sets actionMode during this call. The start already runs
                // onPrepareActionMode, which ends the mode (actionMode null again) if nothing
                // ended up checked, e.g. after a refused image.
                startSupportActionMode(new ActionModeCallback(ImagePickerActivity.this));
                if (actionMode != null) actionMode.invalidate();
                selectionAdapter.notifyDataSetChanged();
            }
        }
    };
    private AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            // Returns false only when a mode is already open, leaving the press unconsumed;
            // otherwise the press is consumed even when the image is refused.
            boolean result = true;
            if (actionMode != null) {
                result = false;

            } else if (getMediaItems().get(position).getSize() > 10000000) {
                showToast(getString(R.string.greater_than));
            } else {
                selectionAdapter.setChecked(position, true);
                startSupportActionMode(new ActionModeCallback(ImagePickerActivity.this));
                // onCreateActionMode stored the new mode in actionMode during the start, so it is
                // non-null here; invalidate reruns onPrepareActionMode for the title and menu.
                actionMode.invalidate();
            }
            return result;
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {

            case android.R.id.home:
                setResult(Activity.RESULT_CANCELED);
                finish();
                result = true;
                break;

        }
        return result;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Thumbnail work stays paused until onResume calls setPauseWork(false).
        thumbnailLoader.setPauseWork(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        thumbnailLoader.setPauseWork(false);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                if (resultCode == Activity.RESULT_CANCELED) {

                } else if (resultCode == RESULT_OK) {

                    Intent intent = new Intent();
                    // Passes the list from the child's "images_selected" extra straight through
                    // under the same key and closes this screen too; a cancelled child leaves this
                    // screen open.
                    ArrayList<String> imagesReceived = (ArrayList<String>) data.getSerializableExtra("images_selected");
                    intent.putExtra("images_selected", imagesReceived);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
                break;
        }
    }

    // Reuses one Toast: while toast is null the first line throws and the catch creates it, and
    // later calls only swap the text, so repeated messages replace each other instead of queueing.
    public void showToast(String msg) {
        try {
            toast.getView().isShown();     // true if visible
            toast.setText(msg);
        } catch (Exception e) {         // no toast created yet
            toast = Toast.makeText(activityContext, msg, Toast.LENGTH_SHORT);
        }
        toast.show();  //finally display it
    }

    final boolean isSelectionLimitReached() {
        // True at ten or more checked items: a tenth item can be added at nine, but an eleventh
        // cannot.
        return selectionAdapter.getCheckedItemCount() > 9;
    }

}
