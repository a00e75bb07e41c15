/*
 * Handles taps on a sent video's progress spinner. If MediaHelper has a task stored under the
 * message's thumbUrl, that task is cancelled. Otherwise the message is marked FILE_PENDING in the
 * database and in memory, and an upload-failed action is broadcast with the thumbUrl as the
 * message id. Any exception is ignored.
 */
package com.evmevik.messenger.chat;

import android.content.Intent;
import android.view.View;

import com.evmevik.messenger.ApplicationContext;
import com.evmevik.messenger.chat.ChatBaseAdapter.FileStatus;
import com.evmevik.messenger.http.DownloadTask;
import com.evmevik.messenger.provider.MessengerDatabase;

import org.jivesoftware.smack.util.StringUtils;

class RetryClickListener implements View.OnClickListener {
    final SentVideoRow row;

    RetryClickListener(SentVideoRow row) {
        this.row = row;
    }

    @Override
    public void onClick(View v) {
        DownloadTask downloadTask = MediaHelper.mediaTasks.get(row.message.thumbUrl);
        try {
            if(downloadTask!=null) {
                downloadTask.cancel(ApplicationContext.getContext(), true);
            }else {
                MessengerDatabase.getInstance().updateFileStatus(row.message.thumbUrl,
                        FileStatus.FILE_PENDING);
                row.message.setState(FileStatus.FILE_PENDING.ordinal());
                Intent intent = new Intent(
                        "ACTION_FILE_UPLOAD_FAILED_" + StringUtils.parseName(row.message.userId));

                intent.putExtra("BUNDLE_MESSAGE_ID", row.message.thumbUrl);

                ApplicationContext.getContext().sendBroadcast(intent);
            }
        } catch (Exception e) {

        }
    }
}
