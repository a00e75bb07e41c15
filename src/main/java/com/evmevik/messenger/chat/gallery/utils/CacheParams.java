/*
 * A plain holder that ImageCache.getInstance reads once. Set memCacheSize, in bytes, before that
 * call, because LruCache refuses a maximum size of zero.
 */
package com.evmevik.messenger.chat.gallery.utils;

/**
 * What an ImageCache keeps: thumbnails on disk in a folder of that name under the app's cache, and
 * up to memCacheSize bytes of them in memory.
 */
public class CacheParams {
    public final String dir;
    public int memCacheSize;

    public CacheParams(String dir) {
        this.dir = dir;
    }
}
