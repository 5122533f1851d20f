/*
 * Serves files packed in the app's assets through content URIs, using the URI path without its
 * leading slash as the asset name. Both file-open calls return the descriptor from openFd and turn
 * any IOException into a FileNotFoundException. query returns a one-row cursor with name, size,
 * type and data. Every URI is typed image/jpeg, and insert, delete and update change nothing.
 */
package com.mivorio.dev397326.app1035927;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import java.io.FileNotFoundException;
import java.io.IOException;

public class FileAssetProvider extends ContentProvider {
    private AssetManager assetManager;

    @Override
    public boolean onCreate() {
        assetManager = getContext().getAssets();
        return true;
    }

    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
        // The path starts with a slash, so that character is dropped: a path of /photo.jpg opens
        // the asset photo.jpg.
        String path = uri.getPath().substring(1);
        if (path == null) {
            throw new FileNotFoundException(buildErrorMessage(uri));
        }

        try {
            // Any IOException from openFd, a missing asset included, is reported as
            // FileNotFoundException, so callers see one failure type.
            return assetManager.openFd(path);
        } catch (IOException e) {
            throw new FileNotFoundException(buildErrorMessage(uri));
        }
    }

    @Override
    public AssetFileDescriptor openTypedAssetFile(Uri url, String mimeTypeFilter, Bundle opts) throws FileNotFoundException {
        String path = url.getPath().substring(1);
        if (path == null) {
            throw new FileNotFoundException(buildErrorMessage(url));
        }

        try {
            return assetManager.openFd(path);
        } catch (IOException e) {
            throw new FileNotFoundException(buildErrorMessage(url));
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String path = uri.getPath().substring(1);

        // Size stays 0 when the asset can't be opened, so a missing asset and an empty one look
        // the same below.
        long fileSize = 0;
        if (path != null) {
            try {
                AssetFileDescriptor fileDescriptor = assetManager.openFd(path);
                if (fileDescriptor != null) {
                    fileSize = fileDescriptor.getLength();

                    try {
                        // Only the length is needed, so the descriptor is closed at once; a
                        // failing close is ignored.
                        fileDescriptor.close();
                    } catch (IOException ignored) {
                    }
                }
            } catch (IOException ignored) {
            }
        }

        String[] projectionColumns;
        // With no known size the SIZE column is left out rather than reported as 0, giving three
        // columns instead of four.
        if (fileSize == 0) {
            projectionColumns = new String[]{ OpenableColumns.DISPLAY_NAME, MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.DATA };
        } else {
            projectionColumns = new String[]{ OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE, MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.DATA };
        }

        MatrixCursor cursor = new MatrixCursor(projectionColumns);
        if (fileSize == 0) {
            // Display name and data both hold the last path segment, e.g. photo.jpg for a URI
            // ending in /photo.jpg.
            cursor.addRow(new Object[]{ uri.getLastPathSegment(), "image/jpeg", uri.getLastPathSegment() });
        } else {
            cursor.addRow(new Object[]{ uri.getLastPathSegment(), fileSize, "image/jpeg", uri.getLastPathSegment() });
        }

        return cursor;
    }

    @Override
    public String getType(Uri uri) { return "image/jpeg"; }
    @Override
    public Uri insert(Uri uri, ContentValues values) { return null; }
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) { return 0; }
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) { return 0; }
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) { return null; }
    
    /**
     * Formats the unable_to_open_file string with the URI, taken from the application instance
     * rather than this provider's context.
     */
    private static String buildErrorMessage(Uri uri) {
        return MivorioApplication.getInstance().getString(R.string.unable_to_open_file, uri);
    }
}
