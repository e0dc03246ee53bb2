// Stand-in for Crashlytics (crash reports and Answers), whose servers can't be had here: it keeps
// the logs, custom keys and user id it is given in its core (field i), and Answers' events, and
// logs each as a warning so that a run shows it. Fabric (io.fabric.sdk.android.f) must start it
// first.
package com.crashlytics.android;

import com.crashlytics.android.answers.b_2;
import com.crashlytics.android.core.CrashlyticsCore;

import io.fabric.sdk.android.Kit;
import io.fabric.sdk.android.f;

public class a_2 extends Kit {
    public final CrashlyticsCore i = new CrashlyticsCore();
    public final b_2 answers = new b_2();

    /** The started instance. */
    public static a_2 o() {
        return f.kit(a_2.class);
    }

    /** A custom key. */
    public static void a(String key, String value) {
        o().i.keep("key " + key + "=" + value);
    }

    /** A log line. */
    public static void a(int priority, String tag, String message) {
        // Logcat always gets this at warning level, whatever the priority, where Crashlytics
        // prints it at the priority given.
        o().i.keep("log " + priority + " " + tag + ": " + message);
    }
}
