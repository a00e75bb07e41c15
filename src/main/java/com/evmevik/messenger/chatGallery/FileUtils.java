/*
 * Static path helpers for the gallery. They resolve a MediaStore content URI to its filesystem
 * path, add the file scheme to a path, and take the last path segment as a file name.
 */
package com.evmevik.messenger.chatGallery;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

public class FileUtils {

	/**
	 * Reads the DATA column from the first row the resolver returns for the URI, then closes the
	 * cursor before returning.
	 */
	public static String getPathFromUri(Activity activity,Uri uri) {


		String[] projection = {MediaStore.Images.Media.DATA};
		Cursor cursor = activity.getContentResolver().query(uri, projection, null, null, null);
		int column_index = cursor
				.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		String path = cursor.getString(column_index);
		cursor.close();
		return path;
	}

	public static String toFileUri(String path){
		return "file://"+path;
	}

	public static String getFileName(String filePath){
		// Find the last occurrence of the separator
		int lastSepIndex = filePath.lastIndexOf(File.separator);
		// Find the last occurrence of the dot
		int lastDotIndex = filePath.lastIndexOf(".");

		// Stays "Unknown" unless the path has both a separator and a dot anywhere. For example,
		// "/sdcard/a/b.jpg" gives "b.jpg", while "/sdcard/a/b" gives "Unknown".
		String fileName = "Unknown";
		if ((lastSepIndex != -1) && (lastDotIndex != -1)) {
			// Crop out the filepath
			fileName = filePath.substring(lastSepIndex + 1);
		}

		return fileName;
	}


}
