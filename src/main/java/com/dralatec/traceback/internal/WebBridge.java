/*
 * Hands JavaScript function calls for one script to its JsWebView as tasks posted to the main
 * thread, and keeps the script's per-bridge state: whether it is loaded and the namespace it
 * registered under. That state is reached through static accessors that take the bridge as an
 * argument.
 */
package com.dralatec.traceback.internal;

import com.dralatec.traceback.JsCallback;
import com.dralatec.traceback.JsContext;

/**
 * A script run in a {@link JsWebView}: it is loaded on the first call, which tells the name its
 * functions are called under; calls are made on the main thread, one after another.
 */
final class WebBridge implements JsContext {
    private final JsWebView webView;
    private final String script;
    /**
     * Starts false, and markLoaded sets it to true; nothing here resets it.
     */
    private boolean loaded;
    private String namespace;
    private String version;

    WebBridge(JsWebView webView, String script) {
        this.webView = webView;
        this.script = script;
    }

    @Override
    public final void callFunction(JsCallback callback, String functionName, Object... parameters) {
        // No work is done here: the callback, name and parameters go into a JsCallTask that is
        // handed to the web view's runOnMainThread.
        webView.runOnMainThread(new JsCallTask(this, webView, callback, functionName, parameters));
    }

    static void markLoaded(WebBridge bridge) {
        bridge.loaded = true;
    }

    static boolean isLoaded(WebBridge bridge) {
        return bridge.loaded;
    }

    static String getNamespace(WebBridge bridge) {
        return bridge.namespace;
    }

    static String getScript(WebBridge bridge) {
        return bridge.script;
    }

    static void setNamespace(WebBridge bridge, String namespace) {
        bridge.namespace = namespace;
    }

    static void setVersion(WebBridge bridge, String version) {
        bridge.version = version;
    }
}
