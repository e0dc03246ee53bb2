/*
 * Exposes the WebChromeClient that a replacing chrome client keeps and passes calls on to.
 */
package com.dralatec.traceback;

import android.webkit.WebChromeClient;

/**
 * A chrome client set in place of the app's one, which it wraps.
 */
public interface WebChromeClientWrapper {

    WebChromeClient getWrappedWebChromeClient();
}
