package com.dralatec.traceback.internal;

import android.text.TextUtils;
import android.webkit.WebView;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Injects the tracking scripts (the shared one, then the ad's) into an ad WebView, once per page.
 */
final class EventRecorder {
    private final String script;
    private final Map<WebView, String> injectedPages = new WeakHashMap<WebView, String>();

    EventRecorder(String viewJs, String baseJs) {
        script = TextUtils.isEmpty(baseJs) ? viewJs : TextUtils.isEmpty(viewJs) ? baseJs : baseJs + "\n" + viewJs;
    }

    final void record(WebView view) {
        String page = view.getUrl();
        if (TextUtils.isEmpty(script) || page == null || page.equals(injectedPages.get(view))) {
            return;
        }
        injectedPages.put(view, page);
        view.evaluateJavascript(script, null);
    }
}
