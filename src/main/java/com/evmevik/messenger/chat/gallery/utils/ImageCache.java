/*
 * A two-level thumbnail store keyed by image path. getBitmapFromMemCache is a quick check that is
 * fine on the main thread, getBitmapFromDiskCache decodes a stored JPEG and puts it into memory,
 * and addBitmapToCache fills both levels. One instance lives per activity, held by RetainFragment.
 * diskFile names each JPEG after an MD5 of the path and its lastModified time, so after an edit
 * the old copy is no longer looked up but stays on disk.
 */
package com.evmevik.messenger.chat.gallery.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.FragmentActivity;
import android.util.LruCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Thumbnails by image path: a memory cache of CacheParams.memCacheSize bytes, and JPEG copies in
 * the cache folder CacheParams.dir. A disk copy is named after the image's path and modification
 * time, so an edited image gets a new thumbnail.
 */
public class ImageCache {
    private final LruCache<String, Bitmap> memoryCache;
    private final File diskDir;

    private ImageCache(File diskDir, int memCacheSize) {
        this.diskDir = diskDir;
        memoryCache = new LruCache<String, Bitmap>(memCacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Counts in bytes, so the limit from CacheParams is a byte budget; a 200x200
                // ARGB_8888 thumbnail counts 160,000.
                return bitmap.getByteCount();
            }
        };
    }

    /** The activity's cache, kept in its RetainFragment so that it survives a rotation. */
    public static ImageCache getInstance(FragmentActivity activity, CacheParams cacheParams) {
        RetainFragment retainFragment = RetainFragment.getInstance(activity.getSupportFragmentManager());
        // Built only once, so a later call with other CacheParams still returns the first cache.
        if (retainFragment.imageCache == null) {
            retainFragment.imageCache = new ImageCache(new File(activity.getCacheDir(), cacheParams.dir), cacheParams.memCacheSize);
        }
        return retainFragment.imageCache;
    }

    public Bitmap getBitmapFromMemCache(String path) {
        return memoryCache.get(path);
    }

    /** Reads a file: call it off the main thread. */
    public Bitmap getBitmapFromDiskCache(String path) {
        File file = diskFile(path);
        // A missing or undecodable file gives null, which makes the loader create the thumbnail
        // anew.
        Bitmap bitmap = file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
        if (bitmap != null) {
            memoryCache.put(path, bitmap);
        }
        return bitmap;
    }

    /** Writes a file: call it off the main thread. */
    public void addBitmapToCache(String path, Bitmap bitmap) {
        memoryCache.put(path, bitmap);
        File file = diskFile(path);
        // An existing file is kept, not rewritten. If the folder can't be made, only the memory
        // copy is stored.
        if (file.exists() || (!diskDir.isDirectory() && !diskDir.mkdirs())) {
            return;
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
        } catch (IOException e) {
            // Removes a half-written file so that later look-ups don't find it.
            file.delete();
        }
    }

    private File diskFile(String path) {
        // lastModified is 0 for a missing file, so such a path still gets a stable name.
        String key = path + ":" + new File(path).lastModified();
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
            // %032x pads the 128-bit digest to 32 hex digits and keeps its leading zeros.
            return new File(diskDir, String.format("%032x", new BigInteger(1, digest)) + ".jpg");
        } catch (NoSuchAlgorithmException | IOException e) {
            // Falls back to String.hashCode only when MD5 or UTF-8 is unavailable; these shorter
            // names collide more easily.
            return new File(diskDir, Integer.toHexString(key.hashCode()) + ".jpg");
        }
    }
}
