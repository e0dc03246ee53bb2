/*
 * Makes the tracker for a WebView the object that LayoutSnapshot.activityOf returns for it.
 */
package com.dralatec.traceback.internal;

import android.webkit.WebView;

final class WebViewWrapper extends AdWebViewTracker {

    @Override
    final Object createTracker(WebView webView) {
        return LayoutSnapshot.activityOf(webView);
    }
}
