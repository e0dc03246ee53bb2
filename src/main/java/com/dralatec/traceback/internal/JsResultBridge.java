package com.dralatec.traceback.internal;

import android.webkit.JavascriptInterface;

/**
 * This class contains methods that are specifically tagged with
 * {@link android.webkit.JavascriptInterface} annotations.
 * These annotations mark those methods as able to be invoked from JavaScript
 */
/*package*/ final class JsResultBridge {
    /**
     * The registry that calls back to the original JavaScript calling function
     */
    final JsWebView registry;

    JsResultBridge(JsWebView webView) {
        registry = webView;
    }

    /**
     * A method that can be called by JavaScript to return results back to Java
     *
     * @param requestId String that identifies the original JavaScript calling function
     * @param returnValue String representation of the result returned from the JavaScript function
     */
    @JavascriptInterface
    public final void returnResultToJava(String requestId, String returnValue) {
        registry.runOnMainThread(new ResultCallbackRunnable(this, requestId, returnValue));
    }
}
