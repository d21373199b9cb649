package com.zalnovia.pennote.screens.notepad;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.URLConnection;

/**
 * Lends a file on external storage to the app the user picks: the PDF to share, the camera's
 * photo. A file: URI may not leave the app, so the intent carries
 * content://com.zalnovia.pennote.files/path, path being the file's place under the external
 * storage folder, and grants the app to read or write it.
 */
public class ExternalFileProvider extends ContentProvider {

    public static final String AUTHORITY = "com.zalnovia.pennote.files";

    /** The file must lie in the external storage folder. */
    public static Uri getUri(File file) {
        String path = file.getPath().substring(Environment.getExternalStorageDirectory().getPath().length());
        return Uri.parse("content://" + AUTHORITY + Uri.encode(path, "/"));
    }

    private static File getFile(Uri uri) {
        return new File(Environment.getExternalStorageDirectory(), uri.getPath());
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(getFile(uri), ParcelFileDescriptor.parseMode(mode));
    }

    /** The name and size that the other app shows for the file. */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
        cursor.addRow(new Object[]{uri.getLastPathSegment(), getFile(uri).length()});
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return URLConnection.guessContentTypeFromName(uri.getLastPathSegment());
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
