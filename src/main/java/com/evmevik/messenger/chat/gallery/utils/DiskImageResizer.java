/*
 * The ImageResizer used for image files. processBitmap first reads only the file's bounds, picks a
 * power-of-two sample size from them, decodes the reduced bitmap, and rotates it by
 * MediaItem.getIndex degrees.
 */
package com.evmevik.messenger.chat.gallery.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

/**
 * Makes thumbnails from image files: decoded at the largest power-of-two reduction that still
 * covers size x size pixels, then turned upright by the item's orientation.
 */
public class DiskImageResizer extends ImageResizer {
    private final int size;

    public DiskImageResizer(Context context, int size) {
        super(context);
        this.size = size;
    }

    @Override
    protected Bitmap processBitmap(MediaItem item) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(item.getPath(), options);
        int sampleSize = 1;
        // Doubles while both sides would still be at least size after halving. For a 4000x3000
        // file with size 200, 16 would give 250x187, so the loop stops at 8 and decodes about
        // 500x375.
        while (options.outWidth / (sampleSize * 2) >= size && options.outHeight / (sampleSize * 2) >= size) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(item.getPath(), options);
        // A failed decode or an orientation of zero returns as it is, with no extra bitmap.
        if (bitmap == null || item.getIndex() == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(item.getIndex());
        // filter true smooths the rotated pixels, and for 90 or 270 the width and height swap.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
