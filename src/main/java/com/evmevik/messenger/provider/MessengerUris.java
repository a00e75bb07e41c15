/*
 * Holds the base content URI that the column classes extend with a table path.
 */
package com.evmevik.messenger.provider;

import android.net.Uri;

public class MessengerUris {
    public static final Uri BASE_URI = Uri.parse("content://com.evmevik.messenger");
}
