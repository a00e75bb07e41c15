/*
 * Builds the selection for one SQLite table step by step, then runs query, update or delete with
 * it. The table must be set before a statement runs. Clauses accumulate across calls, so reusing a
 * builder adds to the earlier clauses.
 */
package com.evmevik.messenger.provider;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Collections;

/**
 * One table plus the selections gathered for it; the selections are joined with AND and their
 * arguments kept in the same order. A null or empty selection adds nothing.
 */
class QueryBuilder {

    private String table;
    private final StringBuilder selection = new StringBuilder();
    private final ArrayList<String> selectionArgs = new ArrayList<>();

    /**
     * Returns this, so the setting calls can be chained.
     */
    QueryBuilder table(String table) {
        this.table = table;
        return this;
    }

    QueryBuilder where(String clause, String... args) {
        if (clause == null || clause.isEmpty()) {
            return this;
        }
        if (selection.length() > 0) {
            selection.append(" AND ");
        }
        // The parentheses stop an OR inside one clause from binding to its neighbours. For
        // example, where("a=? OR b=?") followed by where("c=?") gives (a=? OR b=?) AND (c=?).
        selection.append('(').append(clause).append(')');
        if (args != null) {
            // Arguments are appended in call order so that each ? lines up with its value; nothing
            // checks that the counts match.
            Collections.addAll(selectionArgs, args);
        }
        return this;
    }

    Cursor query(SQLiteDatabase db, String[] projection, String sortOrder) {
        return db.query(table, projection, getSelection(), getSelectionArgs(), null, null, sortOrder);
    }

    int update(SQLiteDatabase db, ContentValues values) {
        return db.update(table, values, getSelection(), getSelectionArgs());
    }

    int delete(SQLiteDatabase db) {
        return db.delete(table, getSelection(), getSelectionArgs());
    }

    private String getSelection() {
        // Returns null rather than an empty string when no clause was added, which SQLiteDatabase
        // reads as every row, so delete then removes the whole table's rows.
        return selection.length() == 0 ? null : selection.toString();
    }

    private String[] getSelectionArgs() {
        // An empty argument list gives an empty array, never null.
        return selectionArgs.toArray(new String[0]);
    }
}
