package com.evmevik.messenger.chat;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;

import java.io.File;
import java.util.ArrayList;

class ChatActivity$18 implements Runnable {
    final ChatActivity activity;

    ChatActivity$18(ChatActivity chatActivity) {
        this.activity = chatActivity;
    }

    public void run() {
        Uri fileUri = Uri.fromFile(new File(this.activity.mUri.getPath().toString()));
        ArrayList<ChatActivity$FileProperties> attachments = new ArrayList();
        attachments.add(new ChatActivity$FileProperties(fileUri.toString(), "image"));
        // Same executor choice as the other send runnables: the parallel pool from API 11 on.
        if (Build.VERSION.SDK_INT < 11) {
            new ChatMediaSendTask(this.activity, attachments).execute(new Void[0]);
        } else {
            new ChatMediaSendTask(this.activity, attachments).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        }
    }
}
