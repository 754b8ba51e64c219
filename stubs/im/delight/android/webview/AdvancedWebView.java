/*
 * Stand-in for the AdvancedWebView library, which no registry here serves. It holds only what this
 * app calls: a WebView that the layout inflates, and Browsers, which finds another installed app
 * that views web pages and opens a URL in it. Written from the app's callers.
 */
package im.delight.android.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.WebView;

public class AdvancedWebView extends WebView {
    public AdvancedWebView(Context context) {
        super(context);
    }

    public AdvancedWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static class Browsers {
        /** True when an installed app other than this one can view web pages. */
        public static boolean hasAlternative(Context context) {
            return getAlternative(context) != null;
        }

        /** Opens the URL with ACTION_VIEW in the app that hasAlternative found. */
        public static void openUrl(Activity context, String url) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.setPackage(getAlternative(context));
            context.startActivity(intent);
        }

        /**
         * Here any app that resolves an https view intent counts; the real library instead checks
         * for a fixed list of known browser packages.
         */
        private static String getAlternative(Context context) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://"));
            for (ResolveInfo info : context.getPackageManager().queryIntentActivities(intent, 0)) {
                if (!info.activityInfo.packageName.equals(context.getPackageName())) {
                    return info.activityInfo.packageName;
                }
            }
            return null;
        }
    }
}
