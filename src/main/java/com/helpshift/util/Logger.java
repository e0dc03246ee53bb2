/*
 * Thin wrappers over android.util.Log: debug maps to Log.d, both log overloads to Log.w and error
 * to Log.e, each with the caller's tag.
 */
package com.helpshift.util;

import android.util.Log;

/**
 * The SDK's log: debug lines, warnings (log) and errors.
 */
public class Logger {
    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void log(String tag, String message) {
        Log.w(tag, message);
    }

    public static void log(String tag, String message, Throwable error) {
        Log.w(tag, message, error);
    }

    public static void error(String tag, String message, Throwable error) {
        Log.e(tag, message, error);
    }
}
