package com.mivorio.dev397326.app1035927;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the media store of a device with legacy storage (an app targeting API 28 or
 * lower): it keeps each image row with its {@code _data} path, which Robolectric's own media
 * store refuses on insert. Rows live in memory; the row id is the position in the list plus one.
 * Query answers the selection {@code "_data=? "} that the screens use (or no selection, for all
 * rows) and insert returns content://media/external/images/media/&lt;id&gt;.
 */
public class LegacyMediaStoreProvider extends ContentProvider {
    private final List<String> paths = new ArrayList<>();

    @Override
    public boolean onCreate() {
        // Nothing to set up; the list of rows starts empty.
        return true;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        // Trimmed so the screens' selection with its trailing space still matches; any other
        // selection throws rather than returning every row.
        if (selection != null && !selection.trim().equals(MediaStore.MediaColumns.DATA + "=?")) {
            throw new IllegalArgumentException("Unsupported selection: " + selection);
        }
        MatrixCursor cursor = new MatrixCursor(
                new String[] {MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA});
        for (int i = 0; i < paths.size(); i++) {
            // selectionArgs[0] is the path; a path inserted twice gives two rows.
            if (selection == null || paths.get(i).equals(selectionArgs[0])) {
                // Ids start at 1: the row at index 0 gets id 1.
                cursor.addRow(new Object[] {i + 1, paths.get(i)});
            }
        }
        return cursor;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        paths.add(values.getAsString(MediaStore.MediaColumns.DATA));
        // The new size is the new row's id, matching query: the third insert returns id 3.
        return ContentUris.withAppendedId(uri, paths.size());
    }

    @Override
    public String getType(Uri uri) {
        return "image/*";
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Rows are never removed; no rows affected.
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Rows are never changed; no rows affected.
        return 0;
    }
}
