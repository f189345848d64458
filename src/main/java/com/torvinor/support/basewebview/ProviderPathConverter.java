/*
 * Resolves a uri to a file path. A file uri gives its path directly, and a content uri is queried
 * for the DATA column of its first row. A null uri, another scheme, a null or empty cursor, a
 * missing column or a throwing query each give null.
 */
package com.torvinor.support.basewebview;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Turns a picked content or file uri into a path on disk, or null when the provider gives none.
 */
public class ProviderPathConverter {

    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            return null;
        }
        String[] projection = {MediaStore.MediaColumns.DATA};
        // try-with-resources closes the cursor on every return from the block; a null cursor is
        // simply skipped.
        try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                return index < 0 ? null : cursor.getString(index);
            }
        } catch (Exception e) {
            return null;
        }
        return null;
    }
}
