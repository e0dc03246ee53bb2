/*
 * Compares dotted version strings as numbers, and reports a message to the developer both in the
 * log and as a long toast.
 */
package com.dralatec.traceback.internal;

import android.content.Context;
import android.widget.Toast;

import com.dralatec.traceback.LogUtils;

/**
 * Version comparison and reports to the app's developer.
 */
public final class Utils {

    /** Compares dotted versions part by part as numbers: negative, zero or positive. */
    public static int compareVersions(String first, String second) {
        String[] a = first.split("\\.");
        String[] b = second.split("\\.");
        // Loops to the length of the longer array and counts a missing part as 0: "1.2" against
        // "1.10" gives 2 < 10, so -1, and "1.0" against "1" gives 0.
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? parsePart(a[i]) : 0;
            int y = i < b.length ? parsePart(b[i]) : 0;
            if (x != y) {
                return x < y ? -1 : 1;
            }
        }
        return 0;
    }

    /**
     * Blank, non-numeric or int-overflowing parts such as "beta" become 0, so "1.beta" equals
     * "1.0"; trim lets " 3" read as 3.
     */
    private static int parsePart(String part) {
        try {
            return Integer.parseInt(part.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Shows a message to the app's developer. */
    public static void report(Context context, String message) {
        LogUtils.ExtLogError("Traceback", message);
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }
}
