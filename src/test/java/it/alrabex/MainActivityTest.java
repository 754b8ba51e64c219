/*
 * Launches MainActivity under Robolectric and checks three behaviours: the web view setup with the
 * Android bridge and the compatibility page, handing off to another installed browser, and how the
 * back key is split between page history and the activity. Whether the activity hands off depends
 * only on what the shadow PackageManager can resolve for an https view intent, so each test
 * decides it by registering a browser before launch or not registering one.
 */
package it.alrabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.KeyEvent;
import android.webkit.WebSettings;

import im.delight.android.webview.AdvancedWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void launchShowsTheCompatibilityPageWithTheBridge() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AdvancedWebView wv = activity.findViewById(R.id.webview);
        WebSettings settings = wv.getSettings();
        assertTrue(settings.getJavaScriptEnabled());
        assertTrue(settings.getAllowFileAccess());
        assertTrue(settings.getDomStorageEnabled());
        assertTrue(settings.getJavaScriptCanOpenWindowsAutomatically());
        assertEquals("utf-8", settings.getDefaultTextEncodingName());
        ShadowWebView shadow = shadowOf(wv);
        assertTrue(shadow.getWebChromeClient() != null);
        // The page reaches the bridge under the name Android, and the object there has to be a
        // MyJavascriptInterface.
        assertTrue(shadow.getJavascriptInterface("Android") instanceof MyJavascriptInterface);
        // With no other browser installed, the activity stays open and loads the compatibility
        // page.
        assertEquals(MyGlobal.COMPATIBILITY_APP_URL, shadow.getLastLoadedUrl());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void launchHandsOffToAnotherBrowser() {
        ComponentName browser = new ComponentName("org.other.browser", "org.other.browser.View");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        // Implicit intents resolve only to activities whose filter has CATEGORY_DEFAULT, so the
        // fake browser needs it along with ACTION_VIEW and the https scheme.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("https");
        ShadowPackageManager packageManager = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packageManager.addActivityIfNotPresent(browser);
        packageManager.addIntentFilterForActivity(browser, filter);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The launch must start a view of the official URL aimed at the other browser's package
        // and then finish the activity.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(MyGlobal.OFFICIAL_WEB_APP_URL, started.getDataString());
        assertEquals("org.other.browser", started.getPackage());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backGoesThroughPageHistoryThenToTheActivity() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AdvancedWebView wv = activity.findViewById(R.id.webview);
        ShadowWebView shadow = shadowOf(wv);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

        // Two history entries give the web view a page to go back to.
        shadow.pushEntryToHistory("https://www.webapp.example/a");
        shadow.pushEntryToHistory("https://www.webapp.example/b");
        // While there is history, onKeyDown takes the back key and calls goBack once, and the
        // activity stays open.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals(1, shadow.getGoBackInvocations());
        assertFalse(activity.isFinishing());

        activity.dispatchKeyEvent(back);
        // Back goes through dispatchKeyEvent as a down and up pair, since the activity's own back
        // handling acts on a complete press; this time goBack is not called again and the activity
        // finishes.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(1, shadow.getGoBackInvocations());
        assertTrue(activity.isFinishing());
    }
}
