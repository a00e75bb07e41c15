/*
 * Makes scaled JPEG copies of a picked image. decodeScaled first reads only the image bounds, then
 * decodes at the largest power-of-two sample that keeps the longer side at or above the target,
 * and then shrinks that bitmap exactly to the target. write saves the bitmap and returns its path,
 * or deletes the target and returns null when decoding failed. The thumbnail goes into the cache
 * directory at quality 70; the upload copy goes onto external storage at quality 80.
 */
package com.evmevik.messenger.chat.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.evmevik.messenger.ApplicationContext;
import com.evmevik.messenger.chat.MediaFolderNames;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Scaled JPEG copies of a picked image: a small thumbnail and the copy that is uploaded. */
public class ImageCompressTask {

    private static final int THUMB_SIDE = 200;
    private static final int IMAGE_SIDE = 1280;

    /** A temporary thumbnail file (the caller stores and deletes it); null if the image can't be read. */
    public static String compressThumbnail(String path) throws IOException {
        // The temp file exists before decoding, so write deletes it again when the image can't be
        // decoded.
        File out = File.createTempFile("thumb", ".jpg", ApplicationContext.getContext().getCacheDir());
        return write(decodeScaled(path, THUMB_SIDE), out, 70);
    }

    /** A copy in the app's images folder, at most IMAGE_SIDE px on its longer side. */
    public static String compressImage(String path) throws IOException {
        File folder = new File(Environment.getExternalStorageDirectory(), MediaFolderNames.appName + "/" + MediaFolderNames.imagesFolder);
        folder.mkdirs();
        // Named by the current time in milliseconds, so two calls within the same millisecond use
        // the same file name.
        return write(decodeScaled(path, IMAGE_SIDE), new File(folder, "IMG_" + System.currentTimeMillis() + ".jpg"), 80);
    }

    private static String write(Bitmap bitmap, File out, int quality) throws IOException {
        if (bitmap == null) {
            out.delete();
            return null;
        }
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream);
        }
        return out.getPath();
    }

    private static Bitmap decodeScaled(String path, int maxSide) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This pass fills in only outWidth and outHeight; no pixels are loaded.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // An unreadable or non-image file leaves both sizes at zero or below.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        // Doubles the sample while the decoded longer side would still reach maxSide. For a
        // 4000×3000 image and 1280: 4000/2 = 2000 reaches 1280, so the sample becomes 2; 4000/4 =
        // 1000 does not, so it stops at 2. For the thumbnail (200), the loop stops at a sample of
        // 16, giving 250 px.
        while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= maxSide) {
            sample *= 2;
        }
        // Fresh options, so inJustDecodeBounds is false and this pass decodes pixels.
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        // Continuing the example: 1280/2000 = 0.64 gives 1280×960, and the thumbnail's 200/250 =
        // 0.8 gives 200×150.
        float scale = (float) maxSide / Math.max(bitmap.getWidth(), bitmap.getHeight());
        // Only shrinks; an image already smaller than maxSide is kept at its own size.
        if (scale < 1) {
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale), true);
        }
        return bitmap;
    }
}
