/*
 * Runnable that sends the images listed in the intent's "images_selected" extra. Each path string
 * becomes an "image" FileProperties, and the whole list goes to one ChatMediaSendTask.
 */
package com.evmevik.messenger.chat;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;

import java.util.ArrayList;

class ChatActivity$17 implements Runnable {
    final Intent val$data;
    final ChatActivity activity;

    ChatActivity$17(ChatActivity chatActivity, Intent intent) {
        this.activity = chatActivity;
        this.val$data = intent;
    }

    public void run() {
        ArrayList<ChatActivity$FileProperties> attachments = new ArrayList();
        for (String str : (ArrayList<String>) this.val$data.getSerializableExtra("images_selected")) {
            attachments.add(new ChatActivity$FileProperties(str, "image"));
        }
        // Below API 11 plain execute is used. From API 11 on, executeOnExecutor with
        // THREAD_POOL_EXECUTOR lets the send run alongside other AsyncTasks rather than waiting on
        // the default serial executor.
        if (Build.VERSION.SDK_INT < 11) {
            new ChatMediaSendTask(this.activity, attachments).execute(new Void[0]);
        } else {
            new ChatMediaSendTask(this.activity, attachments).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        }
    }
}
