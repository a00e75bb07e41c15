/*
 * Routes content-resolver calls to SQLite by matching each URI to a code, choosing the table, and
 * passing the selection and its arguments to a QueryBuilder that runs the query, update or delete.
 * onCreate must run first, since it creates the database helper that the other methods use. Reads
 * set the request URI as the cursor's notification URI. Inserts, updates and deletes call
 * notifyChange on the same URI they received, so cursors opened through this provider are told to
 * requery after writes. Inserts go straight to insertOrThrow and answer with the new row's URI.
 */
package com.evmevik.messenger.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * Content provider for authority com.evmevik.messenger over four tables: entry, pymk, users and
 * channels. Each table has a list URI and an item URI whose last segment selects the _id.
 */
public class MyContentProvider extends ContentProvider {
    /**
     * Match codes come in pairs: each odd value names a whole table and the next even value one
     * row of it. Every method switches on these codes, so a new table needs both codes registered
     * in the static block and handled in each switch.
     */
    private static final int ENTRIES = 1;
    private static final int ENTRY_ID = 2;
    private static final int PYMK = 3;
    private static final int PYMK_ID = 4;
    private static final int USERS = 5;
    private static final int USER_ID = 6;

    private static final int CHANNELS = 7;
    private static final int CHANNEL_ID = 8;

    private static final UriMatcher URI_MATCHER;

    /**
     * Assigned only in onCreate; it is null until the framework has created the provider.
     */
    MessengerDatabaseHelper dbHelper;

    static {
        // With NO_MATCH as the root code, unregistered URIs match to -1, which lands in each
        // method's default branch and throws UnsupportedOperationException.
        URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
        URI_MATCHER.addURI("com.evmevik.messenger", "entries", ENTRIES);
        // The * wildcard matches any text in one segment, not only digits, so a URI like
        // entries/abc matches ENTRY_ID and abc is bound as the _id argument.
        URI_MATCHER.addURI("com.evmevik.messenger", "entries/*", ENTRY_ID);
        URI_MATCHER.addURI("com.evmevik.messenger", "pymk", PYMK);
        URI_MATCHER.addURI("com.evmevik.messenger", "pymk/*", PYMK_ID);
        // The registered path segments are user and channel, while the tables used below are users
        // and channels; callers must put the path given here in the URI.
        URI_MATCHER.addURI("com.evmevik.messenger", "user", USERS);
        URI_MATCHER.addURI("com.evmevik.messenger", "user/*", USER_ID);
        URI_MATCHER.addURI("com.evmevik.messenger", "channel", CHANNELS);
        URI_MATCHER.addURI("com.evmevik.messenger", "channel/*", CHANNEL_ID);
    }

    @Override
    public Cursor query( Uri uri, String[] projection,
                        String selection, String[] selectionArgs, String sortOrder) {
        // Takes a readable database and a fresh QueryBuilder on every call, so filters from one
        // request never carry into the next.
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        QueryBuilder queryBuilder = new QueryBuilder();
        Cursor cursor;
        int match = URI_MATCHER.match(uri);
        Context context = getContext();
        switch (match) {
            // item URIs add an _id filter, then fall through to the table query
            case ENTRY_ID:
                String entryId = uri.getLastPathSegment();
                queryBuilder.where(EntryColumns._ID + "=?", entryId);
            case ENTRIES:
                queryBuilder.table("entry").where(selection, selectionArgs);
                cursor = queryBuilder.query(db, projection, sortOrder);
                assert context != null;
                // Registering the request URI lets insert, update and delete wake this cursor,
                // because each of them calls notifyChange on the URI it was given.
                cursor.setNotificationUri(context.getContentResolver(), uri);
                return cursor;

            case PYMK_ID:
                String pymkId = uri.getLastPathSegment();
                // The literal _id equals BaseColumns._ID, which the entry and channel cases use,
                // so all four tables are filtered on the same column name.
                queryBuilder.where("_id=?", pymkId);
            case PYMK:
                queryBuilder.table("pymk").where(selection, selectionArgs);
                cursor = queryBuilder.query(db, projection, sortOrder);
                assert context != null;
                cursor.setNotificationUri(context.getContentResolver(), uri);
                return cursor;

            case USER_ID:
                String userId = uri.getLastPathSegment();
                queryBuilder.where("_id=?", userId);
            case USERS:
                queryBuilder.table("users").where(selection, selectionArgs);
                cursor = queryBuilder.query(db, projection, sortOrder);
                assert context != null;
                cursor.setNotificationUri(context.getContentResolver(), uri);
                return cursor;

            case CHANNEL_ID:
                String channelId = uri.getLastPathSegment();
                queryBuilder.where(ChannelColumns._ID + "=?", channelId);
            case CHANNELS:
                queryBuilder.table("channels").where(selection, selectionArgs);
                cursor = queryBuilder.query(db, projection, sortOrder);
                assert context != null;
                cursor.setNotificationUri(context.getContentResolver(), uri);
                return cursor;

            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
    }

    @Override
    public String getType( Uri uri) {
        final String type;
        // Follows the Android MIME convention: vnd.android.cursor.item for a single-row URI and
        // vnd.android.cursor.dir for a list, each with a vendor subtype per table. An unmatched
        // URI throws here rather than returning null.
        switch (URI_MATCHER.match(uri)) {
            case ENTRY_ID:
                type = "vnd.android.cursor.item/vnd.halamessenger.entry";
                break;
            case ENTRIES:
                type = "vnd.android.cursor.dir/vnd.halamessenger.entries";
                break;
            case PYMK_ID:
                type = "vnd.android.cursor.item/vnd.halamessenger.pymk";
                break;
            case PYMK:
                type = "vnd.android.cursor.dir/vnd.halamessenger.pymks";
                break;
            case USER_ID:
                type = "vnd.android.cursor.item/vnd.halamessenger.user";
                break;
            case USERS:
                type = "vnd.android.cursor.dir/vnd.halamessenger.users";
                break;
            case CHANNEL_ID:
                type = "vnd.android.cursor.item/vnd.halamessenger.channel";
                break;
            case CHANNELS:
                type = "vnd.android.cursor.dir/vnd.halamessenger.channels";
                break;
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
        return type;
    }

    @Override
    public boolean onCreate() {
        // Only the helper is built here; each request method then obtains the database through
        // getReadableDatabase or getWritableDatabase. Returning true reports that the provider
        // loaded.
        dbHelper = new MessengerDatabaseHelper(getContext());
        return true;
    }

    @Override
    public Uri insert( Uri uri, ContentValues values) {
        SQLiteDatabase writableDatabase = dbHelper.getWritableDatabase();
        assert writableDatabase != null;
        Uri resultUri;
        long rowId;
        switch (URI_MATCHER.match(uri)) {
            case ENTRIES:
                // insertOrThrow raises SQLException when the insert fails, so the method exits
                // before notifyChange and no observer hears of a row that was never written.
                rowId = writableDatabase.insertOrThrow("entry",
                        null, values);
                resultUri = Uri.parse(EntryColumns.CONTENT_URI + "/" + rowId);
                break;
            case ENTRY_ID:
                // Item URIs already name a row, so they reject insert; only the four list URIs
                // create rows.
                throw new UnsupportedOperationException("Insert not supported on URI: " + uri);
            case PYMK:
                rowId = writableDatabase.insertOrThrow("pymk",
                        null, values);
                resultUri = Uri.parse(PymkColumns.CONTENT_URI + "/" + rowId);
                break;

            case PYMK_ID:
                throw new UnsupportedOperationException("Insert not supported on URI: " + uri);
            case CHANNELS:
                rowId = writableDatabase.insertOrThrow("channels",
                        null, values);
                resultUri = Uri.parse(ChannelColumns.CONTENT_URI + "/" + rowId);
                break;

            case CHANNEL_ID:
                throw new UnsupportedOperationException("Insert not supported on URI: " + uri);
            case USERS:
                rowId = writableDatabase.insertOrThrow("users",
                        null, values);
                resultUri = Uri.parse(UserColumns.CONTENT_URI + "/" + rowId);
                break;

            case USER_ID:
                throw new UnsupportedOperationException("Insert not supported on URI: " + uri);
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }

        Context context = getContext();
        assert context != null;
        // Notifies only the URI given, with no observer to skip and false for syncToNetwork, so
        // cursors registered on that URI through query are woken.
        context.getContentResolver().notifyChange(uri, null, false);
        return resultUri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Unlike query, each item case here is written out in full: the _id filter and the
        // caller's selection are both handed to the builder before delete runs.
        QueryBuilder queryBuilder = new QueryBuilder();
        SQLiteDatabase writableDatabase = dbHelper.getWritableDatabase();
        // count starts at 0, but every matched branch overwrites it and the default throws, so the
        // value returned always comes from QueryBuilder.delete.
        int count = 0;
        switch (URI_MATCHER.match(uri)) {
            case ENTRIES:
                queryBuilder.table("entry").where(selection, selectionArgs);
                count = queryBuilder.delete(writableDatabase);
                break;

            case ENTRY_ID:
                String entryId = uri.getLastPathSegment();
                queryBuilder.table("entry")
                        .where(EntryColumns._ID + "=?", entryId)
                        .where(selection, selectionArgs);
                count = queryBuilder.delete(writableDatabase);
                break;

            case PYMK:
                queryBuilder.table("pymk").where(selection, selectionArgs);
                count = queryBuilder.delete(writableDatabase);
                break;

            case PYMK_ID:
                String pymkId = uri.getLastPathSegment();
                queryBuilder.table("pymk")
                        .where("_id=?", pymkId)
                        .where(selection, selectionArgs);
                count = queryBuilder.delete(writableDatabase);
                break;

            case CHANNELS:
                queryBuilder.table("channels").where(selection, selectionArgs);
                count = queryBuilder.delete(writableDatabase);
                break;

            case CHANNEL_ID:
                String channelId = uri.getLastPathSegment();
                queryBuilder.table("channels")
                        .where(ChannelColumns._ID + "=?", channelId)
                        .where(selection, selectionArgs);
                count = queryBuilder.delete(writableDatabase);
                break;

            case USERS:
                queryBuilder.table("users").where(selection, selectionArgs);
                count = queryBuilder.delete(writableDatabase);
                break;

            case USER_ID:
                String userId = uri.getLastPathSegment();
                queryBuilder.table("users")
                        .where("_id=?", userId)
                        .where(selection, selectionArgs);
                count = queryBuilder.delete(writableDatabase);
                break;

            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }

        Context context = getContext();
        assert context != null;
        // notifyChange runs even when count is 0, so observers may requery after a delete that
        // removed nothing.
        context.getContentResolver().notifyChange(uri, null, false);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Mirrors delete case by case, passing the values to QueryBuilder.update instead; the
        // returned count is whatever that call reports.
        QueryBuilder queryBuilder = new QueryBuilder();
        SQLiteDatabase writableDatabase = dbHelper.getWritableDatabase();
        int count = 0;
        switch (URI_MATCHER.match(uri)) {
            case ENTRIES:
                queryBuilder.table("entry").where(selection, selectionArgs);
                count = queryBuilder.update(writableDatabase, values);
                break;

            case ENTRY_ID:
                String entryId = uri.getLastPathSegment();
                queryBuilder.table("entry")
                        .where(EntryColumns._ID + "=?", entryId)
                        .where(selection, selectionArgs);
                count = queryBuilder.update(writableDatabase, values);
                break;

            case PYMK:
                queryBuilder.table("pymk").where(selection, selectionArgs);
                count = queryBuilder.update(writableDatabase, values);
                break;

            case PYMK_ID:
                // For pymk/15 with a caller selection, the builder receives _id=? bound to 15 and
                // then that selection with its own arguments before update runs.
                String pymkId = uri.getLastPathSegment();
                queryBuilder.table("pymk")
                        .where("_id=?", pymkId)
                        .where(selection, selectionArgs);
                count = queryBuilder.update(writableDatabase, values);
                break;

            case CHANNELS:
                queryBuilder.table("channels").where(selection, selectionArgs);
                count = queryBuilder.update(writableDatabase, values);
                break;

            case CHANNEL_ID:
                String channelId = uri.getLastPathSegment();
                queryBuilder.table("channels")
                        .where(ChannelColumns._ID + "=?", channelId)
                        .where(selection, selectionArgs);
                count = queryBuilder.update(writableDatabase, values);
                break;

            case USERS:
                queryBuilder.table("users").where(selection, selectionArgs);
                count = queryBuilder.update(writableDatabase, values);
                break;

            case USER_ID:
                String userId = uri.getLastPathSegment();
                queryBuilder.table("users")
                        .where("_id=?", userId)
                        .where(selection, selectionArgs);
                count = queryBuilder.update(writableDatabase, values);
                break;

            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }

        Context context = getContext();
        assert context != null;
        // As with delete, observers are notified regardless of how many rows changed.
        context.getContentResolver().notifyChange(uri, null, false);
        return count;
    }
}
