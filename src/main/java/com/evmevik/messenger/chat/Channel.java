/*
 * Loads the open contact's chat history on a background thread, then turns each cursor row into a
 * typed chat row on the UI thread. doInBackground counts the contact's chats. When there is more
 * than one page, it advances loadedPages, queries only that page and subtracts pageSize from
 * remainingCount; otherwise it loads every chat. onPostExecute removes the load-more header when
 * everything fits in one page, rebuilds items and messageIndex from the cursor, inserts any
 * forwarded messages, refreshes the adapter and scrolls to the end. The counters and lists it uses
 * are ChatActivity fields, written from both the background step and the UI step.
 */
package com.evmevik.messenger.chat;

import android.database.Cursor;
import android.os.AsyncTask;
import android.util.Log;

import com.evmevik.messenger.chat.ChatActivity.Type;
import com.evmevik.messenger.chat.ChatBaseAdapter.RowType;

class Channel extends AsyncTask<Void, Void, Cursor> {
    final ChatActivity activity;

    Channel(ChatActivity chatActivity) {
        this.activity = chatActivity;
    }

    @Override
    protected Cursor doInBackground(Void... unused) {
        Cursor c = null;
        try {
            // The thread waits 33 ms before querying; an interrupt only prints the stack trace and
            // the load continues.
            Thread.sleep(33);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        Log.e("displayContactMessages", "start");
        // Both counters start at the contact's full chat count; totalCount then stays fixed while
        // remainingCount shrinks by one page per load. With 45 chats and a pageSize of 20, the
        // page query runs and remainingCount drops to 25.
        this.activity.remainingCount = this.activity.messengerDatabase
                .countChats(this.activity.contactId);
        this.activity.totalCount = this.activity.remainingCount;
        // The test is strictly greater, so a history of exactly pageSize chats takes the else
        // branch and is loaded in full with queryChatsByJid.
        if (this.activity.remainingCount > this.activity.pageSize) {
            this.activity.loadedPages++;
            c = this.activity.messengerDatabase
                    .queryChatPage(
                            this.activity.contactId,
                            this.activity.pageSize,
                            this.activity.loadedPages,
                            this.activity.remainingCount,
                            this.activity.totalCount);
            this.activity.remainingCount -= this.activity.pageSize;

        } else {
            c = this.activity.messengerDatabase.queryChatsByJid(
                    this.activity.contactId);
        }
        return c;
    }

    @Override
    protected void onPostExecute(Cursor c) {
        super.onPostExecute(c);
        // This uses totalCount, not remainingCount, so the header is dropped only when the whole
        // history fits in one page. Removal is tried only when the list has at least one header
        // view.
        if (this.activity.totalCount <= this.activity.pageSize) {
            if (this.activity.messageList.getHeaderViewsCount() > 0)
                this.activity.messageList.removeHeaderView(this.activity.loadMoreButton);
        }
        // Resets the index, row list and counter, which are rebuilt below from the cursor.
        this.activity.messageIndex.clear();
        this.activity.itemCounter = 0;
        this.activity.items.clear();
        try {
            while (c.moveToNext()) {
                // Maps message_id to the counter value taken before the increment: the first
                // cursor row maps to 0 and the second to 1. The counter advances for every cursor
                // row, including rows that produce no item below.
                this.activity.messageIndex.put(c.getString(c.getColumnIndex("message_id")),
                        this.activity.itemCounter);
                this.activity.itemCounter++;
                // from_me holds a Type ordinal: received rows become left-side classes, sent rows
                // right-side classes and info rows a ChatInfoRow. A row whose from_me or chat_type
                // matches none of the listed values adds nothing to items.
                if (c.getInt(c.getColumnIndex("from_me")) == Type.received
                        .ordinal()) {
                    if (c.getString(c.getColumnIndex("chat_type"))
                            .equals(RowType.LEFT_CHAT_TEXT.toString())) {
                        ChatLeftTextRow row = new ChatLeftTextRow(this.activity.messengerDatabase
                                .messageFromCursor(c, this.activity.xmppServer));
                        this.activity.items.add(row);

                    } else if (c.getString(c.getColumnIndex("chat_type"))
                            .equals(RowType.LEFT_CHAT_IMAGE.toString())) {
                        ChatLeftImageRow row = new ChatLeftImageRow(this.activity.messengerDatabase
                                .messageFromCursor(c, this.activity.xmppServer));
                        this.activity.items.add(row);

                    } else if (c.getString(c.getColumnIndex("chat_type"))
                            .equals(RowType.LEFT_CHAT_RECORD.toString())) {

                        LeftRecordingItem row = new LeftRecordingItem(
                                this.activity.messengerDatabase.messageFromCursor(c, this.activity.xmppServer)
                        );
                        this.activity.items.add(row);

                    } else if (c.getString(c.getColumnIndex("chat_type"))
                            .equals(RowType.LEFT_CHAT_FILE.toString())) {

                        // File messages and location messages on the received side are both built
                        // as LeftLocationItem.
                        LeftLocationItem row = new LeftLocationItem(this.activity.messengerDatabase
                                .messageFromCursor(c, this.activity.xmppServer));
                        this.activity.items.add(row);

                    } else if (c.getString(c.getColumnIndex("chat_type"))
                            .equals(RowType.LEFT_CHAT_AUDIO.toString())) {
                        ChatLeftAudioRow row = new ChatLeftAudioRow(this.activity.messengerDatabase
                                .messageFromCursor(c, this.activity.xmppServer));
                        this.activity.items.add(row);

                    } else if (c.getString(c.getColumnIndex("chat_type"))
                            .equals(RowType.LEFT_CHAT_LOCATION.toString())) {

                        LeftLocationItem row = new LeftLocationItem(this.activity.messengerDatabase
                                .messageFromCursor(c, this.activity.xmppServer));
                        this.activity.items.add(row);

                    } else if (c.getString(c.getColumnIndex("chat_type"))
                            .equals(RowType.LEFT_CHAT_VIDEO.toString())) {

                        LeftVideoItem row = new LeftVideoItem(this.activity.messengerDatabase
                                .messageFromCursor(c,
                                        this.activity.xmppServer));
                        this.activity.items
                                .add(row);
                    }
                } else if (c.getInt(c.getColumnIndex("from_me")) == Type.sent
                        .ordinal()) {
                    if (c.getString(c.getColumnIndex("chat_type"))
                            .equals(RowType.RIGHT_CHAT_TEXT.toString())) {

                        RightTextRow row = new RightTextRow(this.activity.messengerDatabase
                                .messageFromCursor(c, this.activity.xmppServer));
                        this.activity.items.add(row);

                    } else if (c.getString(c.getColumnIndex("chat_type"))
                            .equals(RowType.RIGHT_CHAT_IMAGE.toString())) {
                        ChatImageRow row = new ChatImageRow(this.activity.messengerDatabase
                                .messageFromCursor(c, this.activity.xmppServer));
                        this.activity.items.add(row);

                    } else if (c.getString(c.getColumnIndex("chat_type"))
                            .equals(RowType.RIGHT_CHAT_RECORD.toString())) {
                        // The recording row also gets the string form of the user's own profile
                        // image, or "0" when no image is set.
                        RecordingRow row = new RecordingRow(this.activity.messengerDatabase
                                .messageFromCursor(c, this.activity.xmppServer),
                                this.activity.myProfile.getImage() != null ? this.activity.myProfile
                                        .getImage().toString() : "0");
                        this.activity.items.add(row);

                    } else if (c.getString(c.getColumnIndex("chat_type"))
                            .equals(RowType.RIGHT_CHAT_FILE.toString())) {
                        LocationRow row = new LocationRow(this.activity.messengerDatabase
                                .messageFromCursor(c, this.activity.xmppServer));
                        this.activity.items.add(row);

                    } else if (c.getString(c.getColumnIndex("chat_type"))
                            .equals(RowType.RIGHT_CHAT_AUDIO.toString())) {
                        RightAudioRow row = new RightAudioRow(this.activity.messengerDatabase
                                .messageFromCursor(c, this.activity.xmppServer));
                        this.activity.items.add(row);

                    } else if (c.getString(c.getColumnIndex("chat_type"))
                            .equals(RowType.RIGHT_CHAT_LOCATION.toString())) {
                        LocationRow row = new LocationRow(this.activity.messengerDatabase
                                .messageFromCursor(c, this.activity.xmppServer));
                        this.activity.items.add(row);

                    } else if (c.getString(c.getColumnIndex("chat_type"))
                            .equals(RowType.RIGHT_CHAT_VIDEO.toString())) {
                        SentVideoRow row = new SentVideoRow(this.activity.messengerDatabase
                                .messageFromCursor(c, this.activity.xmppServer));
                        this.activity.items.add(row);

                    }
                } else if (c.getInt(c.getColumnIndex("from_me")) == Type.info
                        .ordinal()) {
                    ChatInfoRow row = new ChatInfoRow(this.activity.messengerDatabase
                            .messageFromCursor(c, this.activity.xmppServer));
                    this.activity.items.add(row);

                }
            }
            // Forwarded messages, when forwardItems is set, are inserted only after the history
            // rows have been rebuilt from the cursor.
            if (this.activity.forwardItems != null) {
                this.activity.insertMessages(this.activity.forwardItems);
            }
            this.activity.adapter.notifyDataSetChanged();
            // Selecting index count minus one opens the list at the newest message; with an empty
            // adapter the index is -1.
            this.activity.messageList.setSelection(this.activity.adapter.getCount() - 1);

        } finally {
            // The finally block closes the cursor even when building a row throws partway through
            // the loop.
            if (c != null)
                c.close();
        }
    }
}
