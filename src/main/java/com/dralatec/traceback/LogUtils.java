/*
 * Thin wrappers over android.util.Log that put a shared prefix on every tag, so all of the SDK's
 * lines can be filtered together.
 */
package com.dralatec.traceback;

import android.util.Log;

/**
 * The SDK's log: debug lines, errors, and errors meant for the app's developer.
 */
public final class LogUtils {

    private static final String PREFIX = "Traceback/";

    public static void LogDebug(String tag, String message) {
        Log.d(PREFIX + tag, message);
    }

    public static void LogDebug(String tag, String message, Object json) {
        // The extra object is joined by string concatenation, so a null prints as the word null
        // and a JSON object as its toString text.
        Log.d(PREFIX + tag, message + " " + json);
    }

    public static void LogError(String tag, String message) {
        Log.e(PREFIX + tag, message);
    }

    public static void LogError(String tag, String message, Throwable throwable) {
        Log.e(PREFIX + tag, message, throwable);
    }

    /**
     * Uses one fixed tag and moves the caller's tag into the message, unlike the other methods,
     * which prefix the tag.
     */
    public static void ExtLogError(String tag, String message) {
        Log.e("Traceback", tag + ": " + message);
    }
}
