/*
 * Decodes an image file off the UI thread, stores the bitmap in the shared ImageLoader cache, and
 * on the UI thread puts it into the target ImageView. The view is held only through a weak
 * reference, and the bitmap is shown only if the cache still maps that view to this task.
 */
package com.evmevik.messenger.chat.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.evmevik.messenger.chat.MediaHelper;

import java.lang.ref.WeakReference;

class ImageLoadTask extends AsyncTask<Object, Void, Bitmap>
{
    final ImageLoader cache;

    private final WeakReference<ImageView> imageView;

    public String filePath;

    int width;

    public ImageLoadTask(ImageLoader cache, ImageView imgView) {

        this.cache = cache;
        imageView = new WeakReference<ImageView>(imgView);
    }

    @Override
    protected Bitmap doInBackground(Object... params) {
        return loadBitmap(params);
    }

    /**
     * Expects p[0] to be the file path as a String and p[1] to be the width as an Integer. If the
     * file cannot be decoded, decodeFile returns null and nothing is cached.
     */
    protected Bitmap loadBitmap(Object... p) {
        filePath = (String) p[0];
        width = (int) p[1];

        Bitmap bmp = BitmapFactory.decodeFile(filePath);

        if ((bmp != null)) {
            cache.putBitmap(filePath, bmp);
        }

        return bmp;
    }

    protected void onPostExecute(Bitmap bitmap)
    {
        if (isCancelled())
        {
            bitmap = null;
        }

        if (imageView != null && bitmap != null)
        {
            final ImageView img = imageView.get();

            // The view may have been handed a newer task since this one started; comparing with
            // the cache's current task drops this result in that case.
            final ImageLoadTask bitmapTask = cache.getLoadTask(img);

            if (this == bitmapTask && img != null)
            {
                // Worked example: width 600 gives a threshold of 510, so a bitmap 520 wide sizes
                // the view to 480 by 360.
                if (bitmap.getWidth() >= width-90)
                {
                    img.getLayoutParams().width = (int) (width * 0.8);
                    img.getLayoutParams().height = (int) (width * 0.6);
                }
                // With width 600, a bitmap 510 or more tall overrides that height with 225 dp.
                if (bitmap.getHeight() >= width-90)
                {
                    img.getLayoutParams().height = MediaHelper.dpToPx(225);
                }

                img.setImageBitmap(bitmap);

            }
        }
    }
}
