/*
 * A static helper that reads the per-app memory class from the system ActivityManager service.
 */
package com.evmevik.messenger.chat.gallery.utils;

import android.app.ActivityManager;
import android.content.Context;

public class CacheUtils {

    /** The memory the system grants each app on this device, in megabytes. */
    public static int getMemoryClassMb(Context context) {
        // The result is in megabytes, so multiply it by 1024*1024 before using it as a byte budget
        // such as memCacheSize.
        return ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
    }
}
