/*
 * Gives the camera a writable place for a photo when there is no external storage. Every URI it is
 * asked for opens the same file under the app's private files directory, in a folder named after
 * the app, and the picture is read back from that file. Only openFile and getType do real work:
 * the query, insert, delete and update methods return null or zero.
 */
package com.evmevik.messenger;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.Hala.Messenger.R;

import java.io.File;
import java.io.FileNotFoundException;

/** Camera output when external storage is missing: opens files/<app_name>/temp_photo.jpg, where EditProfileActivity reads it. */
public class InternalStorageContentProvider extends ContentProvider {

    public static final Uri CONTENT_URI = Uri.parse("content://com.evmevik.messenger.internalstorage/temp_photo.jpg");

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // The uri argument is not looked at, so every URI given to this provider opens this one
        // file.
        File file = new File(getContext().getFilesDir(), getContext().getString(R.string.app_name) + "/temp_photo.jpg");
        // Creates the folder before the first write, since opening a file in a missing folder
        // fails.
        file.getParentFile().mkdirs();
        // Any mode that contains "w" ("w", "rw", "wt") gets read-write access that creates and
        // truncates the file, so each new capture replaces the last one. Every other mode is
        // read-only, and opening then fails with FileNotFoundException if no photo has been
        // written yet.
        int access = mode.contains("w") ? ParcelFileDescriptor.MODE_READ_WRITE | ParcelFileDescriptor.MODE_CREATE
                | ParcelFileDescriptor.MODE_TRUNCATE : ParcelFileDescriptor.MODE_READ_ONLY;
        return ParcelFileDescriptor.open(file, access);
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
