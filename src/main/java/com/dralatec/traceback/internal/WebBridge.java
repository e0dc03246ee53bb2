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
    private boolean loaded;
    private String namespace;
    private String version;

    WebBridge(JsWebView webView, String script) {
        this.webView = webView;
        this.script = script;
    }

    @Override
    public final void callFunction(JsCallback callback, String functionName, Object... parameters) {
        webView.runOnMainThread(new JsCallTask(this, webView, callback, functionName, parameters));
    }

    static void access$5900(WebBridge bridge) {
        bridge.loaded = true;
    }

    static boolean access$6000(WebBridge bridge) {
        return bridge.loaded;
    }

    static String access$6100(WebBridge bridge) {
        return bridge.namespace;
    }

    static String access$6200(WebBridge bridge) {
        return bridge.script;
    }

    static void access$6300(WebBridge bridge, String namespace) {
        bridge.namespace = namespace;
    }

    static void access$6400(WebBridge bridge, String version) {
        bridge.version = version;
    }
}
