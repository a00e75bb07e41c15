/*
 * Scans the picker's items on a worker thread and asks selectionAdapter which positions are
 * checked. Back on the main thread, it starts HorizontalScrollViewActivity with the collected
 * paths as imagesArray, for request code 1.
 */
package com.evmevik.messenger.chat.gallery;

import android.content.Intent;
import android.os.AsyncTask;

import java.util.ArrayList;

/**
 * Collects the paths of the checked images, in grid order, and opens them in the preview for
 * request 1; the preview's "images_selected" comes back through ImagePickerActivity.onActivityResult.
 */
class SaveSelectionTask extends AsyncTask<Void, Void, ArrayList<String>> {
    private final ImagePickerActivity activity;

    SaveSelectionTask(ImagePickerActivity activity) {
        this.activity = activity;
    }

    @Override
    protected ArrayList<String> doInBackground(Void... params) {
        ArrayList<String> paths = new ArrayList<>();
        // Reads the activity's list and checks off the main thread, so both should stay unchanged
        // until the task ends.
        for (int i = 0; i < activity.getMediaItems().size(); i++) {
            if (activity.selectionAdapter.isChecked(i)) {
                paths.add(activity.getMediaItems().get(i).getPath());
            }
        }
        return paths;
    }

    @Override
    protected void onPostExecute(ArrayList<String> paths) {
        Intent intent = new Intent(activity, HorizontalScrollViewActivity.class);
        // An empty selection still opens the preview, with an empty list.
        intent.putExtra("imagesArray", paths);
        activity.startActivityForResult(intent, 1);
    }
}
