/*
 * Runs named functions of the script the context was created from and reports each outcome through
 * a JsCallback.
 */
package com.dralatec.traceback;

/**
 * A JavaScript context that runs the functions of a script.
 */
public interface JsContext {

    void callFunction(JsCallback callback, String functionName, Object... parameters);
}
