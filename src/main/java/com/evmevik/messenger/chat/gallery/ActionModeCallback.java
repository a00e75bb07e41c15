/*
 * Drives the contextual action bar of ImagePickerActivity and shares state with it through its
 * fields. onCreateActionMode stores the mode and clears actionModeIdle. onPrepareActionMode
 * retitles the mode from selectionAdapter's checked count. onDestroyActionMode clears every check
 * and resets both fields. The activity calls invalidate after changing checks so that the title
 * and menu get rebuilt.
 */
package com.evmevik.messenger.chat.gallery;

import android.annotation.SuppressLint;
import android.support.v7.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.Hala.Messenger.R;

@SuppressLint("NewApi")
final class ActionModeCallback implements ActionMode.Callback {
    private String selectedText;
    final ImagePickerActivity activity;

    ActionModeCallback(ImagePickerActivity local) {
        activity = local;
        // Read once per callback; the title is the count followed by this text, so 3 checked items
        // give "3" and then the string.
        selectedText = activity.activityContext.getString(R.string.selected);
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Because checks are cleared here, ending the mode by any path empties the selection,
        // including the zero-count finish in onPrepareActionMode.
        activity.selectionAdapter.clearChecked();
        activity.actionModeIdle = true;
        activity.actionMode = null;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        activity.actionModeIdle = false;
        activity.actionMode = mode;
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        menu.clear();
        int count = activity.selectionAdapter.getCheckedItemCount();
        mode.setTitle(count + selectedText);

        // A count of zero finishes the mode, which runs onDestroyActionMode; any other count
        // inflates the same contextual menu.
        switch (count) {
            case 0:
                mode.finish();
                break;

            case 1:
                new MenuInflater(activity.getApplicationContext()).inflate(R.menu.contextual_menu, menu);
                break;

            default:
                new MenuInflater(activity.getApplicationContext()).inflate(R.menu.contextual_menu, menu);
                break;
        }

        return true;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {

            // item_info is the only action handled, and the method returns false for every item.
            case R.id.item_info:
                new SaveSelectionTask(activity).execute();
                break;

            default:
                break;
        }
        return result;
    }
}
