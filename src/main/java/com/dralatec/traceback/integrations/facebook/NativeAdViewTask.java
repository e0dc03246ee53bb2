/*
 * Runs on the main thread after a view is mapped to an ad. If the ad is still alive and resolves
 * to a NativeAd, the listener integration wraps its listener and reports the ad.
 */
package com.dralatec.traceback.integrations.facebook;

import com.facebook.ads.NativeAd;
import com.dralatec.traceback.SafeRunnable;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

final class NativeAdViewTask extends SafeRunnable
{
    private NativeAdViewMap map;

    private WeakReference reference;

    NativeAdViewTask(NativeAdViewMap map, WeakReference reference) {
        this.map = map;
        this.reference = reference;
    }

    @Override
    public final void safeRun()
    {
        Reference ref = reference;
        // A null reference, a collected referent or a value that resolveNativeAd rejects all end
        // the task without effect.
        if (ref != null) {
            Object referent = ref.get();
            if (referent != null) {
                // map.patch.owner leads from the map through its patch to the
                // NativeAdListenerIntegration.
                NativeAd nativeAd = NativeAdListenerIntegration.resolveNativeAd(map.patch.owner, referent);
                if (nativeAd != null) {
                    NativeAdListenerIntegration.wrapListenerAndNotify(map.patch.owner, nativeAd);
                }
            }
        }
    }
}
