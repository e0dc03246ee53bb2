/*
 * Receives the outcome of a JavaScript call: onResult with the returned string, or onError with a
 * message.
 */
package com.dralatec.traceback;

/**
 * The result of a JavaScript function call.
 */
public interface JsCallback {

    void onResult(String result);

    void onError(String error);
}
