/*
 * Runnable that rewrites the current contact's conversation row. It reads the row through
 * dbHelper.queryConversationRow(contactId) and, if one exists, writes it back through
 * updateConversation, closing the cursor in finally even when the update throws.
 */
package com.evmevik.messenger.chat;

import android.database.Cursor;

class ChatActivity$1 implements Runnable {
    final ChatActivity activity;

    ChatActivity$1(ChatActivity chatActivity) {
        this.activity = chatActivity;
    }

    public void run() {
        Cursor cursor = this.activity.dbHelper.queryConversationRow(this.activity.contactId);
        try {
            if (cursor.moveToNext()) {
                // Cursor columns 0 to 13 are copied in order, except position 8, written as the
                // literal "0", and position 10, replaced by the activity's conversationState; only
                // the first row is used.
                this.activity.dbHelper.updateConversation(cursor.getLong(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4), cursor.getString(5), cursor.getString(6), cursor.getString(7), "0", cursor.getString(9), this.activity.conversationState, cursor.getString(11), cursor.getString(12), cursor.getString(13));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
