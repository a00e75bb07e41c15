// Stand-in for simplecropimage's CropImage: no crop screen; it centre-crops the image at "image-path" to the asked aspect at once.
package eu.janmuller.android.simplecropimage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Extras: "image-path" (read and overwritten), "aspectX"/"aspectY" (the crop's shape, whole image if unset),
 * "scale" with "outputX"/"outputY" (the result's size). Returns RESULT_OK with "image-path", or RESULT_CANCELED.
 */
public class CropImage extends Activity {

    private static final String IMAGE_PATH = "image-path";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent request = getIntent();
        String path = request.getStringExtra(IMAGE_PATH);
        Bitmap source = path != null ? BitmapFactory.decodeFile(path) : null;
        if (source == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        int aspectX = request.getIntExtra("aspectX", 0);
        int aspectY = request.getIntExtra("aspectY", 0);
        int width = source.getWidth();
        int height = source.getHeight();
        // The frame is fixed: the largest one of the aspect, centred. For example, 4000x3000 at
        // 1:1 keeps 3000x3000 from x 500. The library lets the user move and size it.
        if (aspectX > 0 && aspectY > 0) {
            if ((long) width * aspectY > (long) height * aspectX) {
                width = (int) ((long) height * aspectX / aspectY);
            } else {
                height = (int) ((long) width * aspectY / aspectX);
            }
        }
        Bitmap cropped = Bitmap.createBitmap(source, (source.getWidth() - width) / 2, (source.getHeight() - height) / 2,
                Math.max(1, width), Math.max(1, height));
        int outputX = request.getIntExtra("outputX", 0);
        int outputY = request.getIntExtra("outputY", 0);
        if (request.getBooleanExtra("scale", false) && outputX > 0 && outputY > 0) {
            cropped = Bitmap.createScaledBitmap(cropped, outputX, outputY, true);
        }
        try (OutputStream out = new FileOutputStream(path)) {
            cropped.compress(path.toLowerCase().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
            setResult(RESULT_OK, new Intent().putExtra(IMAGE_PATH, path));
        } catch (IOException e) {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
