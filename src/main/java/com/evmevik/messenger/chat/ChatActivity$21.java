/*
 * Runnable that reads the MessageObject list under ForwardActivity.EXTRA_FORWARDS_ITEMS and writes
 * each item's messageType, path and message to the info log; nothing else is done with the items.
 */
package com.evmevik.messenger.chat;

import android.content.Intent;
import android.util.Log;

import com.evmevik.messenger.support.ForwardActivity;

import java.util.ArrayList;

class ChatActivity$21 implements Runnable {
    final Intent val$data;
    final ChatActivity activity;

    ChatActivity$21(ChatActivity chatActivity, Intent intent) {
        this.activity = chatActivity;
        this.val$data = intent;
    }

    public void run() {
        ArrayList<MessageObject> list = this.val$data.getParcelableArrayListExtra(ForwardActivity.EXTRA_FORWARDS_ITEMS);
        for (int i = 0; i < list.size(); i++) {
            // Log tags carry the item index, for example "0 messageType" for the first item.
            Log.i(i + " messageType", "" + ((MessageObject) list.get(i)).messageType);
            Log.i(i + " Path", ((MessageObject) list.get(i)).path);
            Log.i(i + " Message", ((MessageObject) list.get(i)).message);
        }
    }
}
