/*
 * Exercises FileHelper under Robolectric on real files written into the app cache: building a
 * file's JSON description, reading text, decoding images, converting between the two URI types and
 * failing on unreadable data. GetFileObj is given a file Uri and also a content Uri that
 * FilesProvider serves, because the two report different filepath values for the same file.
 */
package it.alrabex;

import static it.alrabex.FilesProvider.serve;
import static it.alrabex.FilesProvider.write;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URI;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FileHelperTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The bytes include zero and a byte above 0x7f, so the Base64 round trip checks content that
     * is not printable text.
     */
    private final byte[] bytes = {0, 1, (byte) 0xfe, 'x'};

    @Test
    public void fileObjHoldsPathNameTypeAndContent() throws Exception {
        File file = write(new File(context.getCacheDir(), "a.txt"), bytes);
        JSONObject fromFile = FileHelper.GetFileObj(Uri.fromFile(file), context);
        assertEquals(file.getPath(), fromFile.getString("filepath"));
        assertEquals("a.txt", fromFile.getString("name"));
        // The type comes out as text/plain although the bytes are not text, so it follows the name
        // rather than the content.
        assertEquals("text/plain", fromFile.getString("type"));
        assertArrayEquals(bytes, Base64.decode(fromFile.getString("content"), Base64.DEFAULT));

        // The same file is served under document id primary:Download/b.bin, and filepath is
        // expected to be Download/b.bin, the part after the colon, not the cached file's path.
        Uri document = serve(Uri.parse("content://it.alrabex.test/document/primary:Download/b.bin"), file);
        JSONObject fromProvider = FileHelper.GetFileObj(document, context);
        assertEquals("Download/b.bin", fromProvider.getString("filepath"));
        assertEquals("b.bin", fromProvider.getString("name"));
        assertArrayEquals(bytes, Base64.decode(fromProvider.getString("content"), Base64.DEFAULT));
    }

    @Test
    public void textLinesAreJoined() throws Exception {
        File file = write(new File(context.getCacheDir(), "t.txt"), "one\ntwo\r\nthree\n".getBytes());
        // LF and CRLF endings and the trailing newline are all dropped, and no separator is put in
        // their place, so three lines give onetwothree.
        assertEquals("onetwothree", FileHelper.readTextFromUri(Uri.fromFile(file), context));
    }

    @Test
    public void imageIsDecoded() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A real 3 by 2 PNG is encoded in memory so that the decoded result can be checked by its
        // dimensions.
        Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        File file = write(new File(context.getCacheDir(), "i.png"), png.toByteArray());

        Bitmap image = FileHelper.getBitmapFromUri(Uri.fromFile(file), context);
        assertEquals(3, image.getWidth());
        assertEquals(2, image.getHeight());
    }

    @Test
    public void urisConvertBothWays() throws Exception {
        Uri uri = Uri.parse("content://it.alrabex.test/a%20b.pdf");
        URI converted = FileHelper.URIFromUri(uri);
        // The %20 escape becomes a space in the java.net.URI path, and converting back gives a Uri
        // whose string keeps the literal space, so the round trip does not restore the original
        // string.
        assertEquals("/a b.pdf", converted.getPath());
        assertEquals("content://it.alrabex.test/a b.pdf", FileHelper.UriFromURI(converted).toString());
    }

    @Test
    public void unreadableDataFails() throws Exception {
        File missing = new File(context.getCacheDir(), "missing.bin");
        try {
            // A missing file has to throw, and the message has to contain the path.
            FileHelper.GetFileObj(Uri.fromFile(missing), context);
            fail();
        } catch (Exception e) {
            assertTrue(e.getMessage(), e.getMessage().contains(missing.getPath()));
        }
        File notImage = write(new File(context.getCacheDir(), "n.png"), bytes);
        // Bytes that are not an image give null here, not an exception as the missing file did.
        assertNull(FileHelper.getBitmapFromUri(Uri.fromFile(notImage), context));
    }
}
