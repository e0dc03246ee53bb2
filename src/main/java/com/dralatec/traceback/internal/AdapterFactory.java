/*
 * Chooses the tracker implementation: DirectSdkLookup when ClassNameCheck.namesKept() returns
 * true, otherwise ReflectiveSdkLookup. Both get the same context and requester.
 */
package com.dralatec.traceback.internal;

import android.content.Context;

public final class AdapterFactory {

    public static TrackerBase createAdapter(Context context, AdRequester adRequester) {
        if (ClassNameCheck.namesKept()) {
            return new TrackerBase.DirectSdkLookup(context, adRequester);
        }
        return new TrackerBase.ReflectiveSdkLookup(context, adRequester);
    }
}
