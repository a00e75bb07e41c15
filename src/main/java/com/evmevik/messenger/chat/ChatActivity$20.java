/*
 * Runnable that sends one video file returned in an intent. MediaHelper.getFilePathFromUri turns
 * the intent's data Uri into a path, which is wrapped as a "video" attachment and handed to a
 * ChatMediaSendTask.
 */
package com.evmevik.messenger.chat;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import java.util.ArrayList;

class ChatActivity$20 implements Runnable {
    final Intent val$data;
    final ChatActivity activity;

    ChatActivity$20(ChatActivity chatActivity, Intent intent) {
        this.activity = chatActivity;
        this.val$data = intent;
    }

    public void run() {
        ArrayList<ChatActivity$FileProperties> attachments = new ArrayList();
        attachments.add(new ChatActivity$FileProperties(MediaHelper.getFilePathFromUri(this.val$data.getData()), "video"));
        // Uses the thread pool from API 11 on, as the other send runnables do.
        if (Build.VERSION.SDK_INT < 11) {
            new ChatMediaSendTask(this.activity, attachments).execute(new Void[0]);
        } else {
            new ChatMediaSendTask(this.activity, attachments).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        }
        // The path is resolved again here only for the debug log.
        Log.d("VideoREQUEST_CODE", MediaHelper.getFilePathFromUri(this.val$data.getData()));
    }
}
