/*
 * loadImage first tries the memory cache on the main thread. On a miss it records the wanted path
 * for the view in pending, shows loadingBitmap, and starts a LoadTask on the shared two-thread
 * executor. The task waits on pauseLock while pauseWork is set, then tries the disk cache, then
 * processBitmap, and stores any new result in both cache levels. onPostExecute sets the bitmap
 * only if the view still waits for that same path and work has not been told to exit. Without
 * setImageCache every load decodes afresh, and without setLoadingImage the view is blank
 * meanwhile.
 */
package com.evmevik.messenger.chat.gallery.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.evmevik.messenger.chat.gallery.SelectedImageAdapter;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Puts thumbnails into ImageViews: from the ImageCache when it has them, else made by
 * processBitmap on a worker thread while the loading image shows. Work can be paused (while the
 * grid flings) and dropped (when the screen goes). Use it from the main thread.
 */
public abstract class ImageResizer {
    /** Its own threads: a paused task waits on one of them and holds up no other work. */
    private static final Executor EXECUTOR = Executors.newFixedThreadPool(2, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "thumbnails");
            // Daemon threads, shared by every instance because the executor is static.
            thread.setDaemon(true);
            return thread;
        }
    });

    protected final Context context;
    private Bitmap loadingBitmap;
    private ImageCache imageCache;
    /**
     * volatile because the main thread writes it while workers read it, partly outside pauseLock.
     */
    private volatile boolean exitTasksEarly;
    /**
     * Guarded by pauseLock, and LoadTask reads it only while holding that lock.
     */
    private boolean pauseWork;
    private final Object pauseLock = new Object();
    /** The image each view is waiting for; a recycled view shows only its latest request. */
    private final Map<ImageView, String> pending = new WeakHashMap<>();

    protected ImageResizer(Context context) {
        this.context = context;
    }

    /** Makes the thumbnail of an item; runs on a worker thread. Null when the file can't be read. */
    protected abstract Bitmap processBitmap(MediaItem item);

    public void setLoadingImage(int resId) {
        loadingBitmap = BitmapFactory.decodeResource(context.getResources(), resId);
    }

    public void setImageCache(ImageCache imageCache) {
        this.imageCache = imageCache;
    }

    public void setExitTasksEarly(boolean exitTasksEarly) {
        this.exitTasksEarly = exitTasksEarly;
        // Exiting also clears the pause, so waiting tasks wake up, see exitTasksEarly and return
        // null.
        setPauseWork(false);
    }

    public void setPauseWork(boolean pauseWork) {
        synchronized (pauseLock) {
            this.pauseWork = pauseWork;
            if (!pauseWork) {
                // notifyAll wakes every waiting task, at most one on each of the two threads.
                pauseLock.notifyAll();
            }
        }
    }

    /** Hands the picker's scroll listener to its grid, so that a fling pauses this loader. */
    public void setScrollListener(SelectedImageAdapter listener) {
        // The grid comes from the listener's activity; this loader keeps no reference to it.
        listener.activity.getGridView().setOnScrollListener(listener);
    }

    public void loadImage(MediaItem item, ImageView imageView) {
        String path = item.getPath();
        Bitmap cached = imageCache == null ? null : imageCache.getBitmapFromMemCache(path);
        if (cached != null) {
            // A recycled view served from memory must drop its old pending path, or a late task
            // for that path would overwrite the image.
            pending.remove(imageView);
            imageView.setImageBitmap(cached);
            return;
        }
        // Overwrites any earlier path for this view, so an older task still running finds a
        // mismatch and its result is discarded.
        pending.put(imageView, path);
        imageView.setImageBitmap(loadingBitmap);
        // Each call makes its own task, even when one for the same path is already queued.
        new LoadTask(item, imageView).executeOnExecutor(EXECUTOR);
    }

    private class LoadTask extends AsyncTask<Void, Void, Bitmap> {
        private final MediaItem item;
        /**
         * Weak, so a queued task doesn't keep a view alive; null here means the view is gone.
         */
        private final WeakReference<ImageView> viewReference;

        LoadTask(MediaItem item, ImageView imageView) {
            this.item = item;
            viewReference = new WeakReference<>(imageView);
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            synchronized (pauseLock) {
                // The loop re-checks after every wake-up, and exitTasksEarly also ends the wait.
                while (pauseWork && !exitTasksEarly) {
                    try {
                        pauseLock.wait();
                    } catch (InterruptedException e) {
                        // An interrupt is treated as a cancelled load.
                        return null;
                    }
                }
            }
            // Checked after the pause, because the screen may have gone while the task waited.
            if (exitTasksEarly || viewReference.get() == null) {
                return null;
            }
            String path = item.getPath();
            // The disk cache reads its file here, off the main thread, as ImageCache asks.
            Bitmap bitmap = imageCache == null ? null : imageCache.getBitmapFromDiskCache(path);
            if (bitmap == null) {
                bitmap = processBitmap(item);
                if (bitmap != null && imageCache != null) {
                    imageCache.addBitmapToCache(path, bitmap);
                }
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            ImageView imageView = viewReference.get();
            // For example, a view asks for A and is then recycled for B, so pending holds B and
            // A's bitmap is dropped. pending is touched only here and in loadImage, both on the
            // main thread.
            if (bitmap != null && !exitTasksEarly && imageView != null && item.getPath().equals(pending.get(imageView))) {
                pending.remove(imageView);
                imageView.setImageBitmap(bitmap);
            }
        }
    }
}
