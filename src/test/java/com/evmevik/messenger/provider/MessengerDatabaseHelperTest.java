/*
 * Checks the users table that MessengerDatabaseHelper creates: inserting a second row with the
 * same user_id replaces the first, so one row per user remains and it holds the latest values.
 */
package com.evmevik.messenger.provider;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MessengerDatabaseHelperTest {

    @Test
    public void usersAreKeptOncePerUserId() {
        // A plain Application keeps the app's startup code out; the helper creates the schema on
        // first getWritableDatabase.
        SQLiteDatabase db = new MessengerDatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        ContentValues user = new ContentValues();
        user.put("user_id", "42");
        user.put("user_fullname", "Old Name");
        db.insert("users", null, user);
        user.put("user_fullname", "New Name");
        // Same user_id with a new name; the plain insert is expected not to add a second row.
        db.insert("users", null, user);

        Cursor c = db.rawQuery("SELECT user_fullname FROM users WHERE user_id = ?", new String[]{"42"});
        // One row only, and it carries the second insert's name, so the conflict replaced the old
        // row.
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals("New Name", c.getString(0));
        c.close();
    }
}
