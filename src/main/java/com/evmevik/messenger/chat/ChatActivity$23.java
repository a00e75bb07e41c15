/*
 * Long-press listener for messageList that toggles selection of the pressed item.
 */
package com.evmevik.messenger.chat;

import android.view.View;
import android.widget.AdapterView;

class ChatActivity$23 implements AdapterView.OnItemLongClickListener {
    final ChatActivity activity;

    ChatActivity$23(ChatActivity chatActivity) {
        this.activity = chatActivity;
    }

    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Subtracts exactly one when any header exists, for example row 3 with a header becomes
        // item 2.
        if (this.activity.messageList.getHeaderViewsCount() > 0) {
            position--;
        }
        // Transcript mode 1 is TRANSCRIPT_MODE_NORMAL: the list scrolls to new items only when
        // already at the bottom.
        this.activity.messageList.setTranscriptMode(1);
        this.activity.toggleSelection(position);
        // Returning true consumes the long press, so no click follows it.
        return true;
    }
}
