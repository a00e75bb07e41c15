/*
 * Background task that refreshes the contact's status and caches the avatar. doInBackground stores
 * dbHelper.getContactStatus in activity.contactStatus. Then, when contactImage is neither "" nor
 * "0", it loads the bitmap through imageLoader and saves it to storage under contactId. Any
 * exception is logged and the task still finishes.
 */
package com.evmevik.messenger.chat;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.evmevik.messenger.chat.utils.ImageLoader;
import com.evmevik.messenger.utils.AppLog;

class ChatActivity$12 extends AsyncTask<Void, Void, Void> {
    Bitmap avatar = null;
    final ChatActivity activity;

    ChatActivity$12(ChatActivity chatActivity) {
        this.activity = chatActivity;
    }

    protected Void doInBackground(Void... arg0) {
        try {
            this.activity.contactStatus = this.activity.dbHelper.getContactStatus(this.activity.contactId, this.activity);
            // Both "" and "0" count as no image, so nothing is loaded or saved for them.
            if (!(this.activity.contactImage.equals("") || this.activity.contactImage.equals("0"))) {
                this.avatar = this.activity.imageLoader.getLoader().loadBitmap(this.activity.contactImage);
                if (this.avatar != null) {
                    ImageLoader.saveBitmapToStorage(this.activity.getApplicationContext(), this.avatar, this.activity.contactId);
                }
            }
        } catch (Exception e) {
            AppLog.error(e.getMessage());
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        handleResult(result);
    }

    protected void handleResult(Void result) {
        if (this.avatar != null) {
        }
    }
}
