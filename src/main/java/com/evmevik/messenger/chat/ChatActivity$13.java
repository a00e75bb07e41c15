/*
 * Runnable that records an emoji as recently used and inserts it at the caret in chatField. It
 * looks up tbl_recent_emoji by val$id. An existing row, keyed by its column 0, gets its text and
 * timestamp updated; otherwise a new row is inserted. After the cursor is closed, the emoji text
 * is turned into a styled sequence by EditText_getSmiledText and spliced in at the selection
 * start.
 */
package com.evmevik.messenger.chat;

import android.database.Cursor;

import com.evmevik.messenger.provider.MessengerDatabase;

class ChatActivity$13 implements Runnable {
    final int val$id;
    final String val$emojiJoined;
    final ChatActivity activity;

    ChatActivity$13(ChatActivity chatActivity, int i, String str) {
        this.activity = chatActivity;
        this.val$id = i;
        this.val$emojiJoined = str;
    }

    public void run() {
        Cursor recentEmojis = MessengerDatabase.database.rawQuery("SELECT * FROM tbl_recent_emoji WHERE emoji_id = '" + this.val$id + "'", null);
        try {
            if (recentEmojis.moveToNext()) {
                // The timestamp is the current time in milliseconds, stored as a decimal string.
                this.activity.dbHelper.updateRecentEmoji(recentEmojis.getLong(0), this.val$id, this.val$emojiJoined, "" + System.currentTimeMillis());
            } else {
                this.activity.dbHelper.insertRecentEmoji(this.val$id, this.val$emojiJoined, "" + System.currentTimeMillis());
            }
        } finally {
            if (recentEmojis != null) {
                recentEmojis.close();
            }
        }
        // For example, with the caret at 5 and a smiled text of length 2, the text goes in at 5
        // and the caret ends at 7.
        int start = this.activity.chatField.getSelectionStart();
        CharSequence smiledText = this.activity.EditText_getSmiledText(this.activity.getApplicationContext(), this.val$emojiJoined);
        this.activity.chatField.setText(this.activity.chatField.getText().insert(start, smiledText));
        // Moves the caret to just past the inserted emoji.
        this.activity.chatField.setSelection(start + smiledText.length());
    }
}
