/*
 * Turns a content or file Uri into a filesystem path string, or returns null when none can be
 * found. Storage Access Framework document Uris are first sorted by provider authority.
 * External-storage ids map straight to a path, and download ids either carry the path or are
 * rewritten to a public downloads Uri. Media ids select a MediaStore table plus an _id filter.
 * Whatever content Uri remains is then queried for its _data column, while a file Uri returns its
 * own path.
 */
package it.alrabex;

import android.annotation.SuppressLint;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import java.net.URISyntaxException;

public class PathUtil {
    /**
     * NewApi is suppressed because the KitKat-level document calls sit behind the isKitKatOrLater
     * check.
     */
    @SuppressLint("NewApi")
    public static String getPath(final Context context, final Uri sUri) throws URISyntaxException{
        Uri uri = sUri;
        final boolean isKitKatOrLater = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
        String selection = null;
        String[] selectionArgs = null;
        // Document Uris are only available from KITKAT (Android 4.4) on
        if (isKitKatOrLater && DocumentsContract.isDocumentUri(context.getApplicationContext(), sUri)) {
            if (isExternalStorageDocument(sUri)) {
                final String docId = DocumentsContract.getDocumentId(sUri);
                // The limit of 2 keeps any further ':' inside the path part, e.g.
                // "primary:a:b.txt" gives "a:b.txt".
                final String[] split = docId.split(":", 2);
                // e.g. docId "primary:Download/a.pdf" becomes <external storage dir>/Download/a.pdf,
                // and "1234-5678:Download/a.pdf" (a removable volume) /storage/1234-5678/Download/a.pdf.
                if (!"primary".equalsIgnoreCase(split[0])) {
                    return "/storage/" + split[0] + "/" + split[1];
                }
                return Environment.getExternalStorageDirectory() + "/" + split[1];
            } else if (isDownloadsDocument(sUri)) {
                final String id = DocumentsContract.getDocumentId(sUri);
                // A "raw:" id holds the file's path; an id that is not numeric (e.g. "msf:12") is
                // queried as it stands.
                if (id.startsWith("raw:")) {
                    return id.substring(4);
                } else if (id.matches("\\d+")) {
                    uri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));
                }
            } else if (isMediaDocument(sUri)) {
                final String docId = DocumentsContract.getDocumentId(sUri);
                // A docId such as "image:15" yields the type "image" and the row filter _id=15;
                // for any other type the document Uri itself is queried with that same filter.
                final String[] split = docId.split(":");
                final String type = split[0];
                if ("image".equals(type)) {
                    uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(type)) {
                    uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(type)) {
                    uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }
                selection = "_id=?";
                selectionArgs = new String[]{split[1]};
            }
        }

        // Reads the _data column. Any failure (no row, no column, or a null cursor) is swallowed,
        // and the method returns null; the cursor is closed in every case.
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            final String column = "_data";
            final String[] projection = {column};
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
                // getColumnIndexOrThrow fails before moveToFirst when the provider has no _data
                // column; only the first row is read.
                final int column_index = cursor.getColumnIndexOrThrow(column);
                if (cursor.moveToFirst()) {
                    return cursor.getString(column_index);
                }
            } catch (Exception e) {
                //nothing
            } finally {
                if (cursor != null) cursor.close();
            }
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        return null;
    }

    /**
     * Each of these checks compares the authority exactly, so a Uri without an authority gives
     * false.
     */
    public static boolean isExternalStorageDocument(final Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    public static boolean isDownloadsDocument(final Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    public static boolean isMediaDocument(final Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }
}
