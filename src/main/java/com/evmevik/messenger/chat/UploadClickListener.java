/*
 * On tap, swaps the upload button for the spinner at once, then starts UploadRunnable on a new
 * thread to carry out the upload.
 */
package com.evmevik.messenger.chat;

import android.view.View;

class UploadClickListener implements View.OnClickListener {
    final SentVideoRow row;

    UploadClickListener(SentVideoRow row) {
        this.row = row;
    }

    @Override
    public void onClick(View v) {
        row.viewHolder.button.get().setVisibility(View.GONE);
        row.viewHolder.progress.get().setVisibility(View.VISIBLE);
        new Thread(new UploadRunnable(this)).start();

    }
}
