/*
 * Resolves a path in one pass. A null Uri returns null at once, and a file Uri or one without a
 * scheme returns its path. Other schemes give null. Content Uris run a single content-resolver
 * query.
 */
package com.drarilor.dwpanolib.commons;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public class IOUtils {
    /**
     * The file path behind a file Uri (or one without a scheme), or a content Uri's _data column;
     * null when there is none.
     */
    public static String getRealFilePath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            return uri.getPath();
        }
        if (!ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            return null;
        }
        String data = null;
        // Only the DATA column is requested and only the first row is read. A null cursor, an
        // empty result or a missing column all leave the result null.
        Cursor cursor = context.getContentResolver().query(uri,
                new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                if (index > -1) {
                    data = cursor.getString(index);
                }
            }
            // The cursor is closed once the first row has been looked at.
            cursor.close();
        }
        return data;
    }
}
