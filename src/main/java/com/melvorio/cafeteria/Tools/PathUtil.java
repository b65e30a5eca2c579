/*
 * Static helper that turns a Uri into a filesystem path. A file Uri gives its path directly, a
 * content Uri is queried through the ContentResolver for a single column, and every other scheme
 * yields null.
 */
package com.melvorio.cafeteria.Tools;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Finds the file behind a picked picture's Uri.
 */
public class PathUtil {

    /**
     * A file: Uri gives its own path; a content: Uri gives the _data column its provider holds.
     * Returns null when the path is not known.
     */
    public static String getPath(Context context, Uri uri) {
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            String[] projection = {MediaStore.Images.Media.DATA};
            Cursor cursor = null;
            // The finally block closes the cursor on every exit, including the early return with
            // the path.
            try {
                cursor = context.getContentResolver().query(uri, projection, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                    // getColumnIndex gives -1 when the provider has no such column, and that case
                    // falls through to null.
                    if (column_index >= 0) {
                        return cursor.getString(column_index);
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return null;
    }
}
