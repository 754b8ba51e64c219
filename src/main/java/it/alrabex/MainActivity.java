/*
 * Hosts the web app in an AdvancedWebView and hands files picked on the device back to the page.
 * onCreate picks the start URL from the MyGlobal flags, enables JavaScript, file access and DOM
 * storage, and exposes a MyJavascriptInterface to page scripts as "Android". When a picker result
 * arrives, PathUtil resolves each returned Uri to a filesystem path, and the file is read fully,
 * Base64-encoded and wrapped in a MyFile. The array is then passed to the page's
 * android_filesReady function.
 */
package it.alrabex;

import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.view.KeyEvent;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;

import im.delight.android.webview.AdvancedWebView;

import it.alrabex.models.MyFile;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {
    private ValueCallback<Uri> _onUriAvailable;
    private AdvancedWebView wv;
    private WebSettings wvSettings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        wv = findViewById(R.id.webview);

        // Priority is the file-chooser test page, then the beta preview, then the compatibility
        // URL, then the official URL; with the MyGlobal flags as set, only LAUNCH_ALT_BROWSER is
        // true, so the compatibility URL loads.
        String siteUrl = (MyGlobal.TESTING_FILE_CHOOSER)?MyGlobal.FILE_CHOOSER_TEST_URL:(MyGlobal.TESTING_BETA_VERSION ? MyGlobal.NEXT_VERSION_PREVIEW : (MyGlobal.LAUNCH_ALT_BROWSER ? MyGlobal.COMPATIBILITY_APP_URL : MyGlobal.OFFICIAL_WEB_APP_URL));
        wvSettings = wv.getSettings();
        wvSettings.setJavaScriptEnabled(true);
        wvSettings.setAllowFileAccess(true);
        wvSettings.setDomStorageEnabled(true);

        wvSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        wvSettings.setDefaultTextEncodingName("utf-8");

        wv.setWebChromeClient(new WebChromeClient());

        wv.addJavascriptInterface(new MyJavascriptInterface(this), "Android");

        wv.loadUrl(siteUrl);
        // When the library reports another browser that can open the page, the official URL is
        // opened there, and finishAffinity closes this activity together with the activities below
        // it in the task.
        if (AdvancedWebView.Browsers.hasAlternative(this)) {
            AdvancedWebView.Browsers.openUrl(this, MyGlobal.OFFICIAL_WEB_APP_URL);
            finishAffinity();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first walks the WebView's history; only when there is no earlier page does the
        // activity handle the key normally.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && wv.canGoBack()) {
            wv.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Both request codes are handled the same way; a cancelled pick or any other
                // result code sends nothing to the page.
                case MyGlobal.CHOOSE_DOCUMENTS_TO_UPLOAD_REQUEST_CODE:
                case MyGlobal.CHOOSE_ATTACHMENTS_FOR_FAULT_REPORTING_REQUEST_CODE:
                    List<Uri> listOfUriFiles=new ArrayList<>();

                    ClipData clip = intent.getClipData();
                    if(clip==null){ //SINGLE FILE
                        //## INTENT.getData() PROVIDES US A SINGLE FILE
                        listOfUriFiles.add(intent.getData());
                    }else{
                        //## otherwise we just need to iterate over the elements of the ClipData
                        for (int i=0; i<clip.getItemCount();i++){
                            listOfUriFiles.add(clip.getItemAt(i).getUri());
                        }
                    }
                    try {
                        //Call the JS Script handler with filesSelected
                        jsFileSelezionati(getFiles(listOfUriFiles));
                    }catch(Exception e){
                    }
                default:
                    break;
            }
        }
    }

    private void jsFileSelezionati(MyFile[] fileSelezionati) throws JSONException {
        /*
         * Converts the MyFile[] array into a JS array literal of
         * {fileName, fileContent_b64s} objects and passes it to android_filesReady
         **/
        StringBuilder jsonFl = new StringBuilder(); //jsonFl is the abbr. for jsonFilelist
        jsonFl.append("[");
        for(int fil=0;fil<fileSelezionati.length;fil++){
            MyFile curFl = fileSelezionati[fil];
            jsonFl.append("{");
            jsonFl.append("fileName:");
            jsonFl.append(JSONObject.quote(curFl.fileName));
            jsonFl.append(", fileContent_b64s:");
            // JSONObject.quote escapes any quotes and backslashes in the file name, while the
            // NO_WRAP Base64 text holds only letters, digits, '+', '/' and '=', so plain quotes
            // are enough. Two files give [{fileName:"a.txt", fileContent_b64s:"..."},{...}].
            jsonFl.append("\"" + curFl.fileContent_b64s + "\"");
            jsonFl.append("}");
            if (fil < fileSelezionati.length - 1) jsonFl.append(",");
        }
        jsonFl.append("]");
        // The page evaluates the literal and JSON.stringify turns it into JSON text, so
        // android_filesReady receives a string, not an array; a javascript: URL runs in the
        // current page.
        String fSjs = "javascript:android_filesReady(JSON.stringify(" + jsonFl.toString() +"))";
        wv.loadUrl(fSjs);
    }

    private MyFile[] getFiles(List<Uri> listU) throws Exception {
        int l = listU.size();

        MyFile[] retAry = new MyFile[l];
        for(int i=0;i<l;i++) {
            retAry[i] = readFile(listU.get(i));
        }
        return retAry;
    }

    private MyFile readFile(Uri uri) throws Exception {
        /*## DataInputStream.readFully reads the raw bytes of the whole file ##*/
        DataInputStream dis = null;
        try {
            String rp = PathUtil.getPath(this, uri);
            File origFile = new File(rp);
            // File.length is 0 for a missing file, and the FileInputStream constructor then throws
            // FileNotFoundException; readFully throws EOFException if fewer bytes than the length
            // can be read.
            final byte[] buffer = new byte[(int)origFile.length()]; //Builds a byte array based on the file size as returned from File object
            dis = new DataInputStream(new BufferedInputStream(new FileInputStream(origFile)));
            dis.readFully(buffer);
            return new MyFile(origFile.getName(), encodeB64s(buffer));
        } finally {
            if (dis != null) dis.close();
        }
    }

    private String encodeB64s (byte[] bytes_S) {
        // NO_WRAP keeps the output on one line, which lets it sit inside the JavaScript string
        // literal built in jsFileSelezionati.
        return Base64.encodeToString(bytes_S, Base64.NO_WRAP);
    }
}
