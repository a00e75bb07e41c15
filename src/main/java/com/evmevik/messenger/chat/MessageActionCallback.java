/*
 * Builds the contextual action bar shown while chat messages are selected, and routes its three
 * buttons. Delete opens the activity's delete dialog and leaves the mode open. Copy and forward
 * read the adapter's selected keys, post the work through a Handler and finish the mode. When the
 * mode ends, the adapter's selection is cleared and activity.mActionMode is set to null.
 */
package com.evmevik.messenger.chat;

import android.os.Handler;
import android.support.v7.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import com.Hala.Messenger.R;

import java.util.HashMap;

final class MessageActionCallback implements ActionMode.Callback {
    private static final int SELECT_ITEM_ID = 0;
    private static final int COPY_ITEM_ID = 1;
    private static final int COPYSEND_ITEM_ID = 2;

    final ChatActivity activity;

    MessageActionCallback(ChatActivity chatActivity) {
        this.activity = chatActivity;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // Each item's ID also serves as its order value, and SHOW_AS_ACTION_ALWAYS puts all three
        // buttons on the bar as icons.
        menu.add(Menu.NONE, SELECT_ITEM_ID, 0,this.activity.getResources().getString(R.string.delete))
                .setIcon(R.drawable.ic_ab_delete)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menu.add(Menu.NONE, COPY_ITEM_ID, 1,this.activity.getResources().getString(R.string.copy))
                .setIcon(R.drawable.ic_ab_copy).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menu.add(Menu.NONE, COPYSEND_ITEM_ID, 2,this.activity.getResources().getString(R.string.forward))
                .setIcon(R.drawable.ic_ab_forward).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Returning false tells the framework the menu was not changed; it is built only once, in
        // onCreateActionMode.
        return false;
    }

    @Override
    public boolean onActionItemClicked(final ActionMode mode, MenuItem item) {
        // item 0 deletes the selection
        final HashMap selected = this.activity.adapter.getSelectedKeys();
        switch (item.getItemId()) {
            case SELECT_ITEM_ID: {
                this.activity.showDeleteDialog(activity, mode);
                
                return true;
            }
            case COPY_ITEM_ID: {
                // The Handler belongs to the thread running this callback, so the copy runs after
                // it returns. mode.finish() runs right away, which triggers onDestroyActionMode
                // before the posted runnable runs with the map read above.
                new Handler().post(new CopyForwardRunnable(this,item,selected));
                mode.finish();
                return true;
            }
            case COPYSEND_ITEM_ID: {
                new Handler().post(new ForwardRunnable(this,selected));
                mode.finish();
                return true;
            }
            default: {
                return false;
            }
        }

    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        this.activity.adapter.clearSelection();
        this.activity.mActionMode = null;
    }
}
