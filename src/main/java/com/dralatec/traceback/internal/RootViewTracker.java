/*
 * Returns as its tracker object the topmost View above a WebView, found by climbing parents.
 */
package com.dralatec.traceback.internal;

import android.view.View;
import android.webkit.WebView;

final class RootViewTracker extends AdWebViewTracker {
    @Override // com.dralatec.traceback.internal.AdWebViewTracker
    final Object createTracker(WebView webView) {
        View view = webView;
        // The loop stops at a non-View parent or null, so a detached WebView returns itself.
        while (view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        return view;
    }
}
