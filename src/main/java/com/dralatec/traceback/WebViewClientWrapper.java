/*
 * Exposes the WebViewClient that a replacing WebView client keeps and passes calls on to.
 */
package com.dralatec.traceback;

import android.webkit.WebViewClient;

/**
 * A WebView client set in place of the app's one, which it wraps.
 */
public interface WebViewClientWrapper {

    WebViewClient getWrappedWebViewClient();
}
