package org.cocos2dx.lua;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

/** Plays a device's content provider (media store, contacts): a query answers the row put for its URI. */
public class FakeProvider extends ContentProvider {

    /**
     * Static, so rows last until replaced; a later put for the same URI replaces the earlier row.
     */
    static final Map<Uri, Object[][]> ROWS = new HashMap<>();

    /** The first array names the columns, the second holds the row. */
    static void put(Uri uri, String[] columns, Object... row) {
        ROWS.put(uri, new Object[][]{columns, row});
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Only the exact URI counts: projection, selection and sort order are ignored, so every
        // query gets all columns of the one row.
        Object[][] entry = ROWS.get(uri);
        if (entry == null) {
            return null;
        }
        // The column count must equal the row length, or addRow throws.
        MatrixCursor cursor = new MatrixCursor((String[]) entry[0]);
        cursor.addRow(entry[1]);
        return cursor;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
