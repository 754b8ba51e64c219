package it.alrabex;

public class MyGlobal {
    final static String TAG = "webapp.example";  //nb android.util.Log.e(TAG, String);

    //File loading request codes
    public static final int CHOOSE_DOCUMENTS_TO_UPLOAD_REQUEST_CODE = 43;
    /**
     * Both request codes are handled the same way in onActivityResult. They must stay distinct
     * from any other request code this activity uses.
     */
    public static final int CHOOSE_ATTACHMENTS_FOR_FAULT_REPORTING_REQUEST_CODE = 42;

    /*
    * CONSTRAINTS
    * */
    /* If TESTING_BETA_VERSION == true then the beta version at NEXT_VERSION_PREVIEW is loaded
    * If NOT TESTING_BETA_VERSION then it refers to the latest stable version*/
    final static boolean TESTING_BETA_VERSION = false;
    final static String NEXT_VERSION_PREVIEW = "https://www.webapp.example/android-beta";

    /* If LAUNCH_ALT_BROWSER == true, COMPATIBILITY_APP_URL is loaded instead of OFFICIAL_WEB_APP_URL */
    final static boolean LAUNCH_ALT_BROWSER = true;

    /**
     * Because LAUNCH_ALT_BROWSER is true, this is the start page unless a testing flag overrides
     * it.
     */
    final static String COMPATIBILITY_APP_URL = "https://www.webapp.example/android";

    final static String OFFICIAL_WEB_APP_URL = "https://www.webapp.example";

    /* Webpage for testing file encoding, toggled through TESTING_FILE_CHOOSER */
    final static boolean TESTING_FILE_CHOOSER = false;
    /**
     * TESTING_FILE_CHOOSER takes precedence over every other URL flag.
     */
    final static String FILE_CHOOSER_TEST_URL = "https://www.testpages.example/public/test/test_webview.html";
}
