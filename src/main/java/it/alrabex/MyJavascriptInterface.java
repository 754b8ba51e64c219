/*
 * Both bridge methods end in the same chooser launch and differ only in the request code they
 * pass, so the result handler can tell the two requests apart only by that code.
 */
package it.alrabex;

import android.app.Activity;
import android.content.Intent;
import android.webkit.JavascriptInterface;

/**
 * The page reaches this object as window.Android. Each method opens a chooser for files of any
 * type; MainActivity.onActivityResult hands the chosen files back to the page.
 */
public class MyJavascriptInterface {
    /**
     * The same activity launches the chooser and later receives its result, so the bridge holds on
     * to it.
     */
    private Activity activity;

    public MyJavascriptInterface(Activity activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    public void chooseDocumentsToUpload() {
        chooseFiles(MyGlobal.CHOOSE_DOCUMENTS_TO_UPLOAD_REQUEST_CODE);
    }

    @JavascriptInterface
    public void chooseAttachmentsForFaultReporting() {
        chooseFiles(MyGlobal.CHOOSE_ATTACHMENTS_FOR_FAULT_REPORTING_REQUEST_CODE);
    }

    private void chooseFiles(int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        // CATEGORY_OPENABLE limits the chooser to items that can be opened as a stream of bytes.
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        activity.startActivityForResult(intent, requestCode);
    }
}
