/*
 * A fake ContentProvider that tests register under any authority, so that content Uris resolve to
 * files written during the run. serve records the Uri string in a static map and creates a
 * provider for its authority, and query and openFile then look up the file by that same string.
 * documentsProvider also registers the authority with the shadow PackageManager under the
 * documents provider intent filter, which lets DocumentsContract treat Uris of that authority as
 * documents. Nothing here removes entries from the map, so files served by one test are still
 * served in later ones.
 */
package it.alrabex;

import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.IntentFilter;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import static org.robolectric.Shadows.shadowOf;

/** Test helper: stands in for the system's providers, answering for files made in the run. */
public class FilesProvider extends ContentProvider {
    private static final Map<String, File> files = new HashMap<>();

    static File write(File file, byte[] bytes) throws IOException {
        // Parent folders are created first, so a test can write into a folder that does not exist
        // yet; an existing file is overwritten.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), bytes);
        return file;
    }

    /** Registers a provider for the Uri's authority that answers the Uri with the file. */
    static Uri serve(Uri uri, File file) {
        files.put(uri.toString(), file);
        // Each call builds a new provider instance for the authority, and because lookups go
        // through the static map, every instance sees every served file.
        Robolectric.buildContentProvider(FilesProvider.class).create(uri.getAuthority());
        return uri;
    }

    /** Makes the authority known to the PackageManager as a documents provider. */
    static void documentsProvider(String authority) {
        ProviderInfo info = new ProviderInfo();
        // The authority is also used as the package name, and the component name is built from it,
        // so that the intent filter below can name the provider.
        info.packageName = authority;
        info.name = authority + ".Provider";
        info.authority = authority;
        ShadowPackageManager packageManager = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packageManager.addOrUpdateProvider(info);
        packageManager.addIntentFilterForProvider(
                new ComponentName(info.packageName, info.name), new IntentFilter(DocumentsContract.PROVIDER_INTERFACE));
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // "_id=?" picks a row of the table, as the media provider does.
        File file = files.get(selectionArgs == null ? uri.toString() : uri + "/" + selectionArgs[0]);
        // With selection arguments the lookup key is the Uri, a slash and the first argument, so a
        // query on the images table with id 42 finds the file served at that table's Uri plus /42;
        // the selection string itself is ignored. An unknown key still gives a cursor with these
        // three columns but no rows, never null.
        MatrixCursor cursor = new MatrixCursor(new String[]{"_data", OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
        if (file != null) {
            cursor.addRow(new Object[]{file.getPath(), file.getName(), file.length()});
        }
        return cursor;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // The file is always opened read-only, whatever mode is asked for.
        return ParcelFileDescriptor.open(files.get(uri.toString()), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is reported for any Uri.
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
