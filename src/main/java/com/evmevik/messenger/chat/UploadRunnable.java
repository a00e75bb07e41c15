/*
 * Starts the upload of a pending sent video. It sets the row's views and the message state to in
 * progress, broadcasts an adapter-refresh action for the contact and stores FILE_IN_PROGRESS under
 * the thumbUrl. It then calls MediaHelper.uploadFile with a new DownloadTask and the "video" type.
 * It runs on the thread started by UploadClickListener.
 */
package com.evmevik.messenger.chat;

import android.content.Intent;
import android.view.View;

import com.evmevik.messenger.ApplicationContext;
import com.evmevik.messenger.chat.ChatBaseAdapter.FileStatus;
import com.evmevik.messenger.http.DownloadTask;
import com.evmevik.messenger.provider.MessengerDatabase;

import org.jivesoftware.smack.util.StringUtils;

class UploadRunnable implements Runnable {
    final UploadClickListener listener;

    UploadRunnable(UploadClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.row.viewHolder.button.get().setVisibility(View.GONE);
        listener.row.viewHolder.progress.get().setVisibility(View.VISIBLE);
        listener.row.message.setState(FileStatus.FILE_IN_PROGRESS.ordinal());
        // The refresh broadcast goes out before the database update, with the in-memory state
        // already set to FILE_IN_PROGRESS.
        ApplicationContext.getContext().sendBroadcast(new Intent(
                "ACTION_NOTIFY_CHAT_ADAPTER_"
                + StringUtils.parseName(listener.row.getMessageObject().userId)));

        MessengerDatabase.getInstance().updateFileStatus(listener.row.message.thumbUrl,
                FileStatus.FILE_IN_PROGRESS);
        DownloadTask downloadTask = new DownloadTask();
        MediaHelper.uploadFile(listener.row.message, downloadTask, "video",
                ApplicationContext.getContext());
    }
}
