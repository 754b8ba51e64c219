/*
 * Tests how PathUtil.getPath turns document, content and file Uris into file system paths. The
 * three system document authorities are registered through documentsProvider so that
 * DocumentsContract treats their Uris as documents, and serve answers the download and media
 * queries that getPath makes. The cases cover storage, downloads and media documents, plain
 * content and file Uris, and Uris for which nothing can be found.
 */
package it.alrabex;

import static it.alrabex.FilesProvider.documentsProvider;
import static it.alrabex.FilesProvider.serve;
import static it.alrabex.FilesProvider.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PathUtilTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void documentUrisLeadToTheirFiles() throws Exception {
        String storage = "com.android.externalstorage.documents";
        String downloads = "com.android.providers.downloads.documents";
        String media = "com.android.providers.media.documents";
        documentsProvider(storage);
        documentsProvider(downloads);
        documentsProvider(media);
        File download = write(new File(context.getCacheDir(), "d.pdf"), new byte[]{1});
        File image = write(new File(context.getCacheDir(), "i.png"), new byte[]{2});
        serve(Uri.parse("content://downloads/public_downloads/7"), download);
        // Media document image:42 is looked up in the images table with id 42, and FilesProvider
        // keys that query as the table Uri plus /42.
        serve(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "42"), image);

        // For the primary volume the part after primary: is appended to external storage, an empty
        // part leaves only the trailing slash, and any other volume id, such as 1234-5678, maps
        // under /storage.
        assertEquals(Environment.getExternalStorageDirectory() + "/Download/a.pdf",
                PathUtil.getPath(context, DocumentsContract.buildDocumentUri(storage, "primary:Download/a.pdf")));
        assertEquals(Environment.getExternalStorageDirectory() + "/",
                PathUtil.getPath(context, DocumentsContract.buildDocumentUri(storage, "primary:")));
        assertEquals("/storage/1234-5678/Download/a.pdf",
                PathUtil.getPath(context, DocumentsContract.buildDocumentUri(storage, "1234-5678:Download/a.pdf")));
        assertEquals(download.getPath(), PathUtil.getPath(context, DocumentsContract.buildDocumentUri(downloads, "7")));
        // A raw: id gives the path that follows the prefix.
        assertEquals("/sdcard/Download/r.pdf",
                PathUtil.getPath(context, DocumentsContract.buildDocumentUri(downloads, "raw:/sdcard/Download/r.pdf")));
        // For an msf: id the file is served at the document Uri itself, so that is where getPath
        // has to find it.
        Uri prefixed = serve(DocumentsContract.buildDocumentUri(downloads, "msf:12"), download);
        assertEquals(download.getPath(), PathUtil.getPath(context, prefixed));
        assertEquals(image.getPath(), PathUtil.getPath(context, DocumentsContract.buildDocumentUri(media, "image:42")));
    }

    @Test
    public void otherUrisGiveTheirDataOrPath() throws Exception {
        File file = write(new File(context.getCacheDir(), "c.txt"), new byte[]{3});
        Uri content = serve(Uri.parse("content://it.alrabex.test/c"), file);

        assertEquals(file.getPath(), PathUtil.getPath(context, content));
        // A file Uri gives its own path.
        assertEquals(file.getPath(), PathUtil.getPath(context, Uri.fromFile(file)));
    }

    @Test
    public void nothingFoundGivesNull() throws Exception {
        // Serving one Uri creates a provider for this authority, so the unknown Uri gets a cursor
        // with no rows; nobody.answers has no provider at all, and the https Uri is neither a
        // content nor a file Uri.
        serve(Uri.parse("content://it.alrabex.test/known"), new File("/unused"));

        assertNull(PathUtil.getPath(context, Uri.parse("content://it.alrabex.test/unknown")));
        assertNull(PathUtil.getPath(context, Uri.parse("content://nobody.answers/x")));
        assertNull(PathUtil.getPath(context, Uri.parse("https://www.webapp.example/a.pdf")));
    }
}
