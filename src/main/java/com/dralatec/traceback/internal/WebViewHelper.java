/*
 * Keeps one process-wide settings snapshot behind class-level locks, and sends non-web links from
 * a WebView to other activities.
 */
package com.dralatec.traceback.internal;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

/**
 * Holds the WebView settings the SDK's backend sends, and opens ad WebViews' links outside them.
 */
public final class WebViewHelper {

    /**
     * Starts as a default-built snapshot, so getSettings returns null only if null was passed to
     * setSettings.
     */
    private static SettingsSnapshot settings = new SettingsSnapshot();

    public static synchronized void setSettings(SettingsSnapshot value) {
        settings = value;
    }

    static synchronized SettingsSnapshot getSettings() {
        return settings;
    }

    /** Opens a link that is not a web page (an app store's, another app's) outside the WebView; true if it did. */
    static boolean openIntentUrl(WebView view, String url) {
        // A url with no scheme, or with http or https, is left for the WebView to load itself.
        String scheme = Uri.parse(url).getScheme();
        if (scheme == null || scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https")) {
            return false;
        }
        try {
            // An intent: url is parsed into the Intent it describes; any other scheme becomes a
            // plain ACTION_VIEW of the whole url.
            Intent intent = scheme.equalsIgnoreCase("intent") ? Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
                    : new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // FLAG_ACTIVITY_NEW_TASK lets the start work when the WebView's context is not an
            // activity.
            view.getContext().startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            return true;
        } catch (Exception e) {
            // A malformed intent url, or no activity to handle it, gives false instead of an
            // exception.
            return false;
        }
    }
}
