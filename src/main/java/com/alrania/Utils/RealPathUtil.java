/*
 * File Uris give their own path. Content Uris are queried for the media-store DATA column of the
 * first row. Any other scheme, a null or empty cursor, or a failed query gives null.
 */
package com.alrania.Utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * The file system path of a file or media-store Uri, or null when it has none.
 */
public class RealPathUtil {

    public static String getPath(Context context, Uri uri) {
        if ("file".equalsIgnoreCase(uri.getScheme()))
            return uri.getPath();
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            String[] projection = {MediaStore.Images.Media.DATA};
            // try-with-resources closes the cursor on every path, including the early return
            // inside.
            try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
                if (cursor != null && cursor.moveToFirst())
                    return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            } catch (Exception e) {
                // A failure, such as getColumnIndexOrThrow finding no DATA column, is printed and
                // then falls through to null.
                e.printStackTrace();
            }
        }
        return null;
    }
}
