/*
 * Stands in for the ad SDK's static view-to-ad map. Each put of a View and a weak reference to its
 * ad posts a NativeAdBaseViewTask to the main thread, then stores the pair as a plain WeakHashMap
 * would.
 */
package com.dralatec.traceback.integrations.facebook;

import android.view.View;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

final class NativeAdBaseViewMap extends WeakHashMap {

    final NativeAdBaseMapPatch owner;
    
    NativeAdBaseViewMap(NativeAdBaseMapPatch owner, Map map) {
        super(map);
        this.owner = owner;
    }

    @Override
    public final Object put(Object k, Object v) {
        View key = (View) k;
        WeakReference ref = (WeakReference) v;
        // The task keeps the same reference that the map stores; it does not hold the view.
        owner.owner.runOnMainThread(new NativeAdBaseViewTask(this, ref));
        return (WeakReference) super.put(key, ref);
    }
}
