/*
 * Loads a contact's media messages into the gallery activity's grid list on a background thread,
 * then connects the filled list to the pager on the UI thread. doInBackground appends to
 * galleryActivity.gridItems and records which filtered index holds the opened message.
 * onPostExecute gives that list and its size to the pager adapter, attaches the adapter and jumps
 * to that index. The two methods share the activity's list and the currentPosition field.
 */
package com.evmevik.messenger.chatGallery;

import android.database.Cursor;
import android.os.AsyncTask;

import com.evmevik.messenger.chat.ChatBaseAdapter;

class GalleryLoadTask extends AsyncTask<Void, Void, Void> {
    /**
     * Index of the opened message among completed rows only, because position advances only for
     * those rows.
     */
    int currentPosition;
    int position;

    // Declare Variables
    String chatType;
    String displayName;
    String remoteJid;
    String messageId;
    String filePath;
    String fileStatus;
    long dateTime;
    final GalleryPagerActivity galleryActivity;

    GalleryLoadTask(GalleryPagerActivity galleryActivity) {
        this.galleryActivity = galleryActivity;
    }
    @Override
    protected Void doInBackground(Void... params) {
        position=0;
        Cursor cursor = galleryActivity.database.queryMediaChats(galleryActivity.contactId);

        while (cursor.moveToNext()) {
            filePath = cursor.getString(cursor.getColumnIndex("file_path"));
            messageId= cursor.getString(cursor.getColumnIndex("message_id"));
            // Long.valueOf throws NumberFormatException if date_time is not numeric text.
            dateTime= Long.valueOf(cursor.getString(cursor.getColumnIndex("date_time")));
            chatType = cursor.getString(cursor.getColumnIndex("chat_type"));
            displayName = cursor.getString(cursor.getColumnIndex("name"));
            remoteJid = cursor.getString(cursor.getColumnIndex("remote_jid"));
            fileStatus= cursor.getString(cursor.getColumnIndex("file_status"));

            // file_status holds the enum ordinal as text, so the ordinal is turned into a string
            // before comparing. Rows in any other status are skipped and get no index.
            if(fileStatus.equals(ChatBaseAdapter.FileStatus.FILE_COMPLETED.ordinal()+"")) {
                // Matches on the trimmed message id, so stored ids with surrounding spaces still
                // find the opened item.
                if(messageId.trim().equals(galleryActivity.itemId))
                    currentPosition = position;

                position++;

                GridItem item;
                    item = new GridItem(filePath,messageId,chatType,dateTime,displayName,remoteJid,"",0);

                // Add image path to array list
                galleryActivity.gridItems.add(item);
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void v) {

        galleryActivity.gridItems.remove(0);
        // getCount reads the adapter's own count, so setCount must follow setItems with the list
        // size before the adapter is attached.
        galleryActivity.pagerAdapter.setItems(galleryActivity.gridItems);
        galleryActivity.pagerAdapter.setCount(galleryActivity.gridItems.size());
        galleryActivity.pagerAdapter.notifyDataSetChanged();
        galleryActivity.viewPager.setAdapter(galleryActivity.pagerAdapter);
        galleryActivity.viewPager.setCurrentItem(currentPosition);
        // The counter is one-based: currentPosition 0 in a 7-item list reads "1/7".
        galleryActivity.positionText.setText((currentPosition + 1) + "/" + galleryActivity.gridItems.size());
        super.onPostExecute(v);
    }

}
