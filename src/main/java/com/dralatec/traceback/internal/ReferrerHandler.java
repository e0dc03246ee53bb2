/*
 * Stores the referrer extra of the install-referrer broadcast in private SharedPreferences, and on
 * initialize sends it as an install_referrer record keyed referrer. Saving and sending are
 * separate steps. The value is never cleared after sending, so every initialize resends the last
 * saved referrer.
 */
package com.dralatec.traceback.internal;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.Collections;

/**
 * The install referrer: the Play install-referrer broadcast's referrer is kept, and handed on for
 * attribution when the trackers start.
 */
public final class ReferrerHandler implements ContextInitializer {
    static final String EVENT = "install_referrer";
    static final String REFERRER = "referrer";
    private static final String PREFS = "traceback_referrer";

    /** The broadcast ({@code com.android.vending.INSTALL_REFERRER}): keeps its referrer. */
    public static void handleIntent(Context context, Intent intent) {
        String referrer = intent.getStringExtra(REFERRER);
        if (referrer != null) {
            // apply writes in the background; a later broadcast overwrites the kept value, and an
            // intent without the extra leaves it unchanged.
            prefs(context).edit().putString(REFERRER, referrer).apply();
        }
    }

    @Override
    public final void initialize(Context context, AdRecord record) {
        String referrer = prefs(context).getString(REFERRER, null);
        if (referrer != null) {
            record.onRecord(EVENT, Collections.singletonMap(REFERRER, referrer), null);
        }
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
