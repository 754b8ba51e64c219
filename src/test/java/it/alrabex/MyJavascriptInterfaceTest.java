/*
 * Drives the JavaScript bridge from end to end: a test calls a bridge method, checks the chooser
 * intent it started, answers with a result as if the user had chosen, and reads the javascript:
 * URL that the activity then loads into the web view. Files are written to the cache and passed as
 * file Uris, either one in the Intent data or several in ClipData. The expected URL hands
 * android_filesReady a JSON array of names and Base64 content, and nothing is loaded when the
 * choice is cancelled or any file cannot be read.
 */
package it.alrabex;

import static it.alrabex.FilesProvider.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MyJavascriptInterfaceTest {
    private MainActivity activity;
    private ShadowWebView webView;
    private MyJavascriptInterface bridge;

    @Before
    public void launch() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        webView = shadowOf((WebView) activity.findViewById(R.id.webview));
        // The bridge is taken from the web view rather than built here, so it is the instance
        // bound to the activity that will receive the result.
        bridge = (MyJavascriptInterface) webView.getJavascriptInterface("Android");
    }

    /** Checks the chooser the bridge started and answers it as the user would. */
    private void answer(int requestCode, int resultCode, Intent result) {
        // Takes the next chooser the activity started, so each answer uses up exactly one bridge
        // call.
        IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(requestCode, chooser.requestCode);
        assertEquals(Intent.ACTION_GET_CONTENT, chooser.intent.getAction());
        assertEquals("*/*", chooser.intent.getType());
        assertTrue(chooser.intent.hasCategory(Intent.CATEGORY_OPENABLE));
        assertTrue(chooser.intent.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
        // receiveResult passes the result to the activity's onActivityResult with the request code
        // recorded for that chooser intent.
        shadowOf(activity).receiveResult(chooser.intent, resultCode, result);
    }

    @Test
    public void documentToUploadComesBackAsBase64() throws Exception {
        File file = write(new File(activity.getCacheDir(), "a \"b\".txt"), "hello".getBytes());

        bridge.chooseDocumentsToUpload();
        answer(MyGlobal.CHOOSE_DOCUMENTS_TO_UPLOAD_REQUEST_CODE, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));

        // The quotes in the name are escaped with backslashes, and hello encodes to aGVsbG8=, with
        // the = sign left as it is rather than percent-encoded.
        assertEquals("javascript:android_filesReady(JSON.stringify([{fileName:\"a \\\"b\\\".txt\", fileContent_b64s:\"aGVsbG8=\"}]))",
                webView.getLastLoadedUrl());
    }

    @Test
    public void attachmentsComeBackInTheOrderChosen() throws Exception {
        File one = write(new File(activity.getCacheDir(), "one.txt"), new byte[]{1, 2, 3});
        File two = write(new File(activity.getCacheDir(), "two.bin"), new byte[]{(byte) 0xff, 0, 0x7f});
        Intent result = new Intent();
        // ClipData lists one before two, and the output keeps that order: bytes 1, 2, 3 give AQID
        // and ff, 00, 7f give /wB/.
        result.setClipData(ClipData.newRawUri("", Uri.fromFile(one)));
        result.getClipData().addItem(new ClipData.Item(Uri.fromFile(two)));

        bridge.chooseAttachmentsForFaultReporting();
        answer(MyGlobal.CHOOSE_ATTACHMENTS_FOR_FAULT_REPORTING_REQUEST_CODE, Activity.RESULT_OK, result);

        assertEquals("javascript:android_filesReady(JSON.stringify([{fileName:\"one.txt\", fileContent_b64s:\"AQID\"},"
                + "{fileName:\"two.bin\", fileContent_b64s:\"/wB/\"}]))", webView.getLastLoadedUrl());
    }

    @Test
    public void cancelledOrUnreadableChoicesSendNothing() throws Exception {
        File file = write(new File(activity.getCacheDir(), "ok.txt"), new byte[]{1});

        bridge.chooseDocumentsToUpload();
        answer(MyGlobal.CHOOSE_DOCUMENTS_TO_UPLOAD_REQUEST_CODE, Activity.RESULT_CANCELED, null);
        // After a cancelled choice the last loaded URL is still the compatibility page, so no
        // callback ran.
        assertEquals(MyGlobal.COMPATIBILITY_APP_URL, webView.getLastLoadedUrl());

        Intent result = new Intent();
        result.setClipData(ClipData.newRawUri("", Uri.fromFile(file)));
        // One readable file plus a Uri that no provider answers: the whole batch is dropped, and
        // the readable file is not sent on its own.
        result.getClipData().addItem(new ClipData.Item(Uri.parse("content://nobody.answers/x")));
        bridge.chooseAttachmentsForFaultReporting();
        answer(MyGlobal.CHOOSE_ATTACHMENTS_FOR_FAULT_REPORTING_REQUEST_CODE, Activity.RESULT_OK, result);
        assertEquals(MyGlobal.COMPATIBILITY_APP_URL, webView.getLastLoadedUrl());
    }
}
