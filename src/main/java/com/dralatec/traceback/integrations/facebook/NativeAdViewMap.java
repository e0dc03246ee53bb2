/*
 * Replaces the ad SDK's static view-to-ad map, so that every put also posts a NativeAdViewTask to
 * the main thread before storing the pair.
 */
package com.dralatec.traceback.integrations.facebook;

import android.view.View;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

final class NativeAdViewMap extends WeakHashMap
{
    final NativeAdMapPatch patch;

    NativeAdViewMap(NativeAdMapPatch patch, Map map) {
        super(map);
        this.patch = patch;
    }

    @Override
    public final Object put(Object keyView, Object valueRef)
    {
        View view = (View) keyView;
        WeakReference ref = (WeakReference) valueRef;
        // The task gets the weak reference to the ad, not the view.
        patch.owner.runOnMainThread(new NativeAdViewTask(this, ref));
        return super.put(view, ref);
    }
}
