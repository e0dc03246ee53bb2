// Stand-in for Crashlytics' core (see com.crashlytics.android.a_2): keeps what a crash report
// would carry.
package com.crashlytics.android.core;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class CrashlyticsCore {
    public final List<String> kept = new ArrayList<>();

    /** The user id. */
    public void b(String userId) {
        keep("user " + userId);
    }

    public void keep(String entry) {
        kept.add(entry);
        Log.w("Crashlytics", entry);
    }
}
