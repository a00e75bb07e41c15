/*
 * Checks ImagePickerActivity against a content provider registered at MediaStore's authority.
 * addImage writes a small JPEG to disk and inserts a row for it, numbering DATE_ADDED by
 * insertion, so the grid shows the images in reverse order of adding. One test checks two images,
 * previews them in HorizontalScrollViewActivity and follows the send result back out of the
 * picker. The other test checks the size limit and the ten-image limit, along with their toasts.
 * The picker fills its grid in the background, so the helpers poll with their own waitFor.
 */
package com.evmevik.messenger.chat.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.widget.AbsListView;

import com.Hala.Messenger.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The chat's image picker (ChatActivity.pickGallery, request 1) over the device's media store:
 * images are checked in the grid, previewed, and sent back as "images_selected".
 * The media store is a small provider holding the rows inserted into it, newest first.
 */
@RunWith(RobolectricTestRunner.class)
public class ImagePickerActivityTest {

    /**
     * Paths in insertion order. With n images, grid position p shows paths[n-1-p]; with three
     * images, position 0 is cake.jpg and position 2 is beach.jpg.
     */
    private final ArrayList<String> paths = new ArrayList<>();

    @Before
    public void setUp() {
        // Registers a new provider instance for each test, so every test starts with no rows.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
    }

    @Test
    public void checkedImagesArePreviewedAndReturnedToTheChat() throws Exception {
        addImage("beach.jpg", 0);
        // The only image with an orientation of 90.
        addImage("dog.jpg", 90);
        addImage("cake.jpg", 0);
        ImagePickerActivity picker = openPicker();
        assertEquals(3, picker.getGridView().getAdapter().getCount());

        tap(picker, 0);
        // Positions 0 and 2 are cake.jpg and beach.jpg, that is paths[2] and paths[0].
        tap(picker, 2);
        // The action mode title is the checked count followed by the selected string.
        assertEquals("2" + picker.getString(R.string.selected), picker.actionMode.getTitle().toString());
        picker.actionMode.getMenu().performIdentifierAction(R.id.item_info, 0);
        ShadowActivity.IntentForResult preview = nextForResult(picker);
        assertEquals(1, preview.requestCode);
        assertEquals(HorizontalScrollViewActivity.class.getName(), preview.intent.getComponent().getClassName());
        ArrayList<String> chosen = (ArrayList<String>) preview.intent.getSerializableExtra("imagesArray");
        assertEquals(Arrays.asList(paths.get(2), paths.get(0)), chosen); // newest first

        HorizontalScrollViewActivity viewer = Robolectric.buildActivity(HorizontalScrollViewActivity.class, preview.intent).setup().get();
        ViewPager pages = (ViewPager) viewer.findViewById(R.id.view_pager);
        assertEquals(2, pages.getAdapter().getCount());
        // Sending finishes the viewer with RESULT_OK; its result intent carries the list on.
        shadowOf(viewer).clickMenuItem(R.id.id_send);
        assertTrue(viewer.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(viewer).getResultCode());

        // Hands the viewer's result to the picker under the request it started; the picker then
        // finishes with the same list under "images_selected".
        shadowOf(picker).receiveResult(preview.intent, Activity.RESULT_OK, shadowOf(viewer).getResultIntent());
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals(chosen, shadowOf(picker).getResultIntent().getSerializableExtra("images_selected"));
    }

    @Test
    public void imagesOverTenMegabytesAndAnEleventhImageAreRefused() throws Exception {
        for (int i = 0; i < 11; i++) {
            addImage("photo" + i + ".jpg", 0);
        }
        // A second row for the first file, with 12000000 bytes (over 10 MB) and DATE_ADDED 0. It
        // sorts last and lands at position 11 of the 12 rows.
        insert(paths.get(0), 12000000, 0, 0);
        ImagePickerActivity picker = openPicker();

        tap(picker, 11);
        assertEquals(picker.getString(R.string.greater_than), ShadowToast.getTextOfLatestToast());
        // The oversized image is refused before it can be checked.
        assertFalse(picker.selectionAdapter.isChecked(11));

        for (int i = 0; i < 11; i++) {
            // Eleven taps on positions 0 to 10; the first ten are checked, and the eleventh, at
            // position 10, is refused with the image_limit toast.
            tap(picker, i);
        }
        assertEquals(10, picker.selectionAdapter.getCheckedItemCount());
        assertFalse(picker.selectionAdapter.isChecked(10));
        assertEquals(picker.getString(R.string.image_limit), ShadowToast.getTextOfLatestToast());
    }

    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Keeps each inserted ContentValues as given, in insertion order.
         */
        private final List<ContentValues> rows = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            rows.add(values);
            // The returned uri ends in the row's 1-based count.
            return Uri.withAppendedPath(uri, String.valueOf(rows.size()));
        }

        /** Rows newest first, as the picker's sort order "date_added DESC" asks. */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Ignores selection, arguments and sortOrder, and always returns the rows by
            // DATE_ADDED descending. A column missing from a row comes back null. Collections.sort
            // is stable, so rows with equal DATE_ADDED keep their insertion order.
            MatrixCursor cursor = new MatrixCursor(projection);
            List<ContentValues> sorted = new ArrayList<>(rows);
            Collections.sort(sorted, new Comparator<ContentValues>() {
                @Override
                public int compare(ContentValues a, ContentValues b) {
                    return Long.compare(b.getAsLong(MediaStore.Images.Media.DATE_ADDED), a.getAsLong(MediaStore.Images.Media.DATE_ADDED));
                }
            });
            for (ContentValues row : sorted) {
                Object[] values = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    values[i] = row.get(projection[i]);
                }
                cursor.addRow(values);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** A small JPEG on the device and its media store row. */
    private void addImage(String name, int orientation) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "DCIM/" + name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        paths.add(file.getPath());
        // DATE_ADDED is the image count after adding, so the first image gets 1, and each later
        // image is newer.
        insert(file.getPath(), file.length(), orientation, paths.size());
    }

    private static void insert(String path, long size, int orientation, long dateAdded) {
        ContentValues row = new ContentValues();
        row.put(MediaStore.Images.Media.DATA, path);
        row.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        row.put(MediaStore.Images.Media.SIZE, size);
        row.put(MediaStore.Images.Media.ORIENTATION, orientation);
        row.put(MediaStore.Images.Media.DATE_ADDED, dateAdded);
        // Goes through the content resolver, so the row lands in the provider registered in setUp.
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
    }

    /** Opens the picker as the chat screen does, once the media store holds the rows. */
    private ImagePickerActivity openPicker() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImagePickerActivity.class);
        final ImagePickerActivity picker = Robolectric.buildActivity(ImagePickerActivity.class, intent).setup().get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The adapter is set only once the background query has finished.
                return picker.getGridView().getAdapter() != null;
            }
        });
        return picker;
    }

    private static void tap(ImagePickerActivity picker, int position) {
        AbsListView grid = picker.getGridView();
        grid.performItemClick(null, position, position);
        // Runs what the click posted, such as toasts and action mode updates, before the test
        // checks them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ShadowActivity.IntentForResult nextForResult(final ImagePickerActivity picker) throws Exception {
        final ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Each call takes the next started entry off the shadow's list, so the test polls
                // until one appears.
                return (started[0] = shadowOf(picker).getNextStartedActivityForResult()) != null;
            }
        });
        assertNotNull(started[0]);
        return started[0];
    }

    /** Runs the main looper until the condition holds (background tasks post their results to it). */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Polls for at most ten seconds. The sleep gives the background threads time to post their
        // results, and each idle then runs them on the main looper.
        long deadline = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("timed out");
    }
}
