/*
 * Reads content behind Android Uris: it decodes an image into a Bitmap, joins text lines into one
 * string, converts between android.net.Uri and java.net.URI, and packs a picked file into a
 * JSONObject. GetFileObj opens a read descriptor and queries the provider's display name and size.
 * It then derives a path and a name from the Uri's path, looks up a MIME type from the Uri's
 * extension, and reads the whole file into a Base64 string. Every method is static and keeps no
 * state between calls.
 */
package it.alrabex;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.util.Base64;
import android.webkit.MimeTypeMap;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URISyntaxException;

import org.json.JSONObject;

public class FileHelper {
    /**
     * Decodes the whole stream behind the descriptor; BitmapFactory returns null instead of
     * throwing when the content is not a decodable image, so callers get null in that case.
     */
    public static Bitmap getBitmapFromUri(Uri uri, Context c) throws IOException {
        ParcelFileDescriptor parcelFileDescriptor = c.getContentResolver().openFileDescriptor(uri, "r");
        FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
        Bitmap image = BitmapFactory.decodeFileDescriptor(fileDescriptor);
        parcelFileDescriptor.close();
        return image;
    }

    /**
     * readLine drops line terminators and they are not added back, so content "a\nb" comes back as
     * "ab"; bytes are decoded with the platform default charset.
     */
    public static String readTextFromUri(Uri uri, Context c) throws IOException {
        InputStream inputStream = c.getContentResolver().openInputStream(uri);
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
        StringBuilder stringBuilder = new StringBuilder();
        String currentline;
        while ((currentline = reader.readLine()) != null) {
            stringBuilder.append(currentline);
        }
        inputStream.close();
        return stringBuilder.toString();
    }

    public static URI URIFromUri(Uri uri) throws URISyntaxException {
        return new URI(uri.toString());
    }

    public static Uri UriFromURI(URI uri) {
        // The string is percent-decoded before parsing, so an escaped space "%20" in the URI comes
        // back as a literal space in the returned Uri.
        return Uri.parse(Uri.decode(uri.toString()));
    }

    public static JSONObject GetFileObj(Uri uri, Context context) throws Exception { //base64 encoded file, also retrieving the other info
        final ParcelFileDescriptor parcelFileDescriptor = context.getContentResolver().openFileDescriptor(uri, "r");
        FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
        String fileName = null, fileSizeStr = null;
        // Get the file information like display name and file size from the returned uri
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null, null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                // getDisplayName
                fileName = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                // getSize
                int sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE);
                if (!cursor.isNull(sizeIndex)) {
                    fileSizeStr = cursor.getString(sizeIndex);
                }
            }
        } finally {
            if (cursor != null) cursor.close();
        }

        String uriString = uri.toString();

        JSONObject jObj = new JSONObject();

        File file = new File(uri.getPath());

        if (file != null) {
            // Keep only the part of the path after the first ':' (if any)
            String filepathraw = file.getPath();
            // Example: the Uri path "/document/primary:Download/a.pdf" splits at ':' and keeps
            // "Download/a.pdf". Only the second segment is kept, so text after any further ':' is
            // dropped, and a path without ':' is used whole. The name is what follows the last
            // '/', here "a.pdf".
            String[] filepathrawsplit = filepathraw.split(":");
            String filepath = filepathrawsplit.length > 1 ? filepathrawsplit[1] : filepathraw;
            int cut = filepath.lastIndexOf("/");
            String fileName2 = filepath.substring(cut + 1);

            // The extension is taken from the full Uri string, not from the derived name; when it
            // is empty or unknown, mimeType stays null and "type" is written as an empty string.
            String extension = MimeTypeMap.getFileExtensionFromUrl(uriString);
            String mimeType = null;
            if (extension != null) {
                mimeType =
                        MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            }

            // transform the choosen file into
            // a byte array
            byte[] buffer = new byte[(int) parcelFileDescriptor.getStatSize()];

            // The buffer is sized from the descriptor's stat size and filled by one read call on a
            // stream over the same descriptor that was opened at the start.
            try {
                // read file into buffer
                BufferedInputStream f = new BufferedInputStream(new FileInputStream(fileDescriptor));
                f.read(buffer, 0, buffer.length);
                f.close();
                parcelFileDescriptor.close();
            } catch (FileNotFoundException e) {
                // File was not found
                throw new Exception("Unable to get file content for " + uri.toString() + ". [FileNotFoundException]");
            } catch (IOException e) {
                throw new Exception("Unable to get file content for " + uri.toString() + ". [IOException]");
            }

            // Create JSON object to return
            try {
                jObj.put("filepath", filepath);
                jObj.put("name", fileName2);
                jObj.put("type", mimeType == null ? "" : mimeType);

                // encode this byte array
                // as a base64 encoded string
                String base64EncodedFile = Base64.encodeToString(buffer, Base64.DEFAULT);

                // Base64.DEFAULT inserts a line break every 76 output characters; JSONObject.put
                // escapes these breaks when the object is serialized.
                jObj.put("content", base64EncodedFile);
            } catch (Exception e) {
                throw new Exception("Unable to get all required file data for " + uri.toString() + ".");
            }
        } else {
            // Failed to retrieve file
            throw new Exception("Unable to get file path for " + uri.toString());
        }

        return jObj;
    }
}
