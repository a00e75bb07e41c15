/*
 * Registers MyContentProvider under its authority, inserts users 7 and 8 as favourites in one
 * batch, then updates and deletes through the item URI of user 7. Each step checks that an item
 * URI limits the change to its own row and that the caller's selection and arguments still apply
 * on top of it. The final counts assume the table starts empty in this test's fresh database.
 */
package com.evmevik.messenger.provider;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

/** An item URI narrows to its row, and the caller's selection (with its arguments) narrows further. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MyContentProviderTest {

    @Test
    public void itemUrisActOnTheirOwnRowAndAlsoHonourTheSelection() throws Exception {
        Robolectric.setupContentProvider(MyContentProvider.class, "com.evmevik.messenger");
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        ops.add(ContentProviderOperation.newInsert(UserColumns.CONTENT_URI).withValue("user_id", "7").withValue("user_isfavorite", 1).build());
        ops.add(ContentProviderOperation.newInsert(UserColumns.CONTENT_URI).withValue("user_id", "8").withValue("user_isfavorite", 1).build());
        // The batch returns one result per operation in order, so the first holds the item URI of
        // user 7's new row.
        Uri seven = resolver.applyBatch("com.evmevik.messenger", ops)[0].uri;

        // No selection is given, yet only one row changes: the item URI alone limits the update to
        // user 7.
        assertEquals(1, resolver.update(seven, values("user_isfavorite", 0), null, null));
        // Row 7 is no longer a favourite, so requiring user_isfavorite = 1 leaves nothing to
        // delete, even though the URI names an existing row.
        assertEquals(0, resolver.delete(seven, "user_isfavorite = ?", new String[]{"1"}));
        // Only user 8 is still a favourite.
        assertEquals(1, count(resolver, "user_isfavorite = ?", "1"));
        // The item URI is rebuilt from the parsed row id; with a selection that row matches,
        // exactly one row goes.
        assertEquals(1, resolver.delete(ContentUris.withAppendedId(UserColumns.CONTENT_URI, ContentUris.parseId(seven)),
                "user_id = ?", new String[]{"7"}));
        // Only user 8 is left in the table.
        assertEquals(1, count(resolver, null));
    }

    private static ContentValues values(String key, int value) {
        ContentValues v = new ContentValues();
        v.put(key, value);
        return v;
    }

    private static int count(ContentResolver resolver, String selection, String... args) {
        try (Cursor c = resolver.query(UserColumns.CONTENT_URI, null, selection, args, null)) {
            return c.getCount();
        }
    }
}
