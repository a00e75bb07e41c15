/*
 * Shows chat pictures through a bitmap LruCache and background ImageLoadTasks. loadImage serves a
 * cached bitmap at once; otherwise it places an AsyncDrawable on the view that holds the
 * placeholder, the path and a weak link to the task that is loading it. getLoadTask reads that
 * task back from the view. A new request cancels the view's earlier task unless the request is for
 * the same path. The static helpers read and write files in the app's private storage, separately
 * from the memory cache.
 */
package com.evmevik.messenger.chat.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.LruCache;
import android.widget.ImageView;

import com.evmevik.messenger.ApplicationContext;
import com.evmevik.messenger.utils.AppLog;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;

/**
 * Chat pictures: decoded bitmaps in a memory cache, and thumbnails kept as app-private files named
 * by message id (so deleteFile(thumbUrl) removes them).
 */
public class ImageLoader {

    private final LruCache<String, Bitmap> memoryCache;

    public ImageLoader() {
        // The budget is an eighth of the maximum heap, in KB; a 256 MB heap gives 32768 KB.
        int cacheKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
        memoryCache = new LruCache<String, Bitmap>(cacheKb) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Counted in KB to match the cache's budget unit; a 1280×960 ARGB_8888 bitmap
                // counts 4800.
                return bitmap.getByteCount() / 1024;
            }
        };
    }

    public void putBitmap(String key, Bitmap bitmap) {
        // LruCache rejects null keys and values, so these are skipped rather than passed on.
        if (key != null && bitmap != null) {
            memoryCache.put(key, bitmap);
        }
    }

    /** Shows the cached bitmap of path, or the placeholder while a task decodes the file. */
    public void loadImage(String path, ImageView imageView, Context context, Bitmap placeholder, int width) {
        // A null path bypasses the cache, whose get rejects null keys.
        Bitmap bitmap = path == null ? null : memoryCache.get(path);
        Drawable current = imageView.getDrawable();
        if (current instanceof AsyncDrawable) {
            AsyncDrawable pending = (AsyncDrawable) current;
            // The same path is already loading into this view, so the running task is left to
            // finish.
            if (bitmap == null && pending.path.equals(path) && pending.getTask() != null) {
                return;
            }
            if (pending.getTask() != null) {
                // A different request or a cache hit replaces the pending one, so the older task
                // for this view is cancelled.
                pending.getTask().cancel(true);
            }
        }
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
            return;
        }
        if (path == null) {
            imageView.setImageBitmap(placeholder);
            return;
        }
        ImageLoadTask task = new ImageLoadTask(this, imageView);
        // The placeholder is shown through the AsyncDrawable, so the view itself records which
        // task and path it is waiting for.
        imageView.setImageDrawable(new AsyncDrawable(context.getResources(), placeholder, task, path));
        // Runs on the shared thread pool, so several pictures decode in parallel.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, path, width);
    }

    ImageLoadTask getLoadTask(ImageView imageView) {
        if (imageView != null && imageView.getDrawable() instanceof AsyncDrawable) {
            return ((AsyncDrawable) imageView.getDrawable()).getTask();
        }
        return null;
    }

    public static Bitmap readBitmapFromStorage(Context context, String name) {
        try (InputStream in = context.openFileInput(name)) {
            // Returns null on a missing file and on any read or decode failure.
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            return null;
        }
    }

    public static void saveBitmapToStorage(Context context, Bitmap bitmap, String name) {
        if (bitmap == null) {
            return;
        }
        try (OutputStream out = context.openFileOutput(name, Context.MODE_PRIVATE)) {
            // Saved as JPEG at quality 90 whatever the name's extension; the file is replaced if
            // it exists.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            AppLog.error(e.getMessage());
        }
    }

    public static void saveFileToStorage(Context context, File file, String name) {
        try (InputStream in = new FileInputStream(file); OutputStream out = context.openFileOutput(name, Context.MODE_PRIVATE)) {
            byte[] buffer = new byte[8192];
            int count;
            // Copies raw bytes with no decoding; read returns -1 at end of file, which ends the
            // loop.
            while ((count = in.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
        } catch (IOException e) {
            AppLog.error(e.getMessage());
        }
    }

    /** Stores a Base64 thumbnail under name; anything that does not decode ("0" = none) is skipped. */
    public static void writeBase64File(String base64, String name) {
        try {
            // Malformed Base64 throws and is caught below, so no file is written.
            byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
            // Empty data returns before openFileOutput, so no empty file is created.
            if (bytes.length == 0) {
                return;
            }
            try (FileOutputStream out = ApplicationContext.getContext().openFileOutput(name, Context.MODE_PRIVATE)) {
                out.write(bytes);
            }
        } catch (Exception e) {
            AppLog.error("thumbnail " + name + ": " + e.getMessage());
        }
    }

    static class AsyncDrawable extends BitmapDrawable {
        /**
         * Weak, so a drawable left on a view does not keep a finished or cancelled task in memory.
         */
        private final WeakReference<ImageLoadTask> taskReference;
        /**
         * Compared in loadImage to tell whether a new request is for the picture already loading.
         */
        final String path;

        AsyncDrawable(Resources res, Bitmap placeholder, ImageLoadTask task, String path) {
            super(res, placeholder);
            this.taskReference = new WeakReference<ImageLoadTask>(task);
            this.path = path;
        }

        ImageLoadTask getTask() {
            return taskReference.get();
        }
    }
}
