/*
 * Holds a content URI made by appending "user" to MessengerUris.BASE_URI, plus the BaseColumns
 * names.
 */
package com.evmevik.messenger.provider;

import android.net.Uri;
import android.provider.BaseColumns;

public class UserColumns implements BaseColumns {
	public static final Uri CONTENT_URI = MessengerUris.BASE_URI
			.buildUpon().appendPath("user").build();

}
