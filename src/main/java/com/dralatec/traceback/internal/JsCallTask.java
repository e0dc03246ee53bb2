/*
 * Runs a named script function in a web view, loading the bridge script first if the bridge is not
 * loaded yet. When loaded, it calls the function directly under the bridge's namespace; otherwise
 * it hands a JsResultCallback to a load runnable on the main thread, and that callback finishes
 * setup and makes the same call.
 */
package com.dralatec.traceback.internal;

import com.dralatec.traceback.JsCallback;
import com.dralatec.traceback.SafeRunnable;

final class JsCallTask extends SafeRunnable {
    final WebBridge bridge;
    final JsWebView executor;
    final JsCallback callback;
    final String scriptName;
    final Object[] args;

    JsCallTask(WebBridge webBridge, JsWebView webView, JsCallback jsCallback, String script, Object[] scriptArgs) {
        bridge = webBridge;
        executor = webView;
        callback = jsCallback;
        scriptName = script;
        args = scriptArgs;
    }

    @Override
    public final void safeRun() {
        if (WebBridge.isLoaded(bridge)) {
            executor.callJs(callback, WebBridge.getNamespace(bridge) + decode("").intern() + scriptName, args);
            return;
        }
        // The callback reads bridge, executor, callback, scriptName and args back from this task,
        // which is why those fields are package-visible.
        final JsResultCallback resultCallback = new JsResultCallback(this);
        executor.runOnMainThread(new JsLoadRunnable(executor, WebBridge.getScript(bridge), resultCallback));
    }

    private static long xorKey() {
        return 3332104578173001224L;
    }

    // Decodes an obfuscated string: the first char is the key for the rest.
    private static String decode(String s) {
        char[] arr = (s != null ? s.toCharArray() : null);
        char c = arr[0];
        char[] out = new char[arr.length - 1];
        int i = 1;
        while (i < arr.length) {
            out[i - 1] = (char) (arr[i] ^ c * i ^ xorKey());
            i++;
        }
        return new String(out);
    }

}
