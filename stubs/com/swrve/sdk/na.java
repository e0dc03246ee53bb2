// Stand-in for Swrve's logger: keeps the log level.
package com.swrve.sdk;

import android.util.Log;

public class na {
    static int level = Log.WARN;

    public static void a(int logLevel) {
        level = logLevel;
    }
}
