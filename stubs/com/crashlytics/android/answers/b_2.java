// Stand-in for Answers (see com.crashlytics.android.a_2): keeps the events it is given.
package com.crashlytics.android.answers;

import android.util.Log;

import com.crashlytics.android.a_2;

import java.util.ArrayList;
import java.util.List;

public class b_2 {
    public final List<String> events = new ArrayList<>();

    /** The started instance. */
    public static b_2 o() {
        return a_2.o().answers;
    }

    public void a(C event) {
        keep(event.toString());
    }

    public void a(B event) {
        keep(event.toString());
    }

    private void keep(String event) {
        events.add(event);
        Log.w("Answers", event);
    }
}
