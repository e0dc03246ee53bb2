/*
 * Runs on the main thread after a view is mapped to an ad. If the weak reference still holds a
 * NativeAdBase, the integration wraps the ad's listener and reports the ad displayed.
 */
package com.dralatec.traceback.integrations.facebook;

import com.facebook.ads.NativeAdBase;
import com.dralatec.traceback.SafeRunnable;

import java.lang.ref.WeakReference;

final class NativeAdBaseViewTask extends SafeRunnable {
    
    private NativeAdBaseViewMap owner;
    private WeakReference newRef;
    
    NativeAdBaseViewTask(NativeAdBaseViewMap owner, WeakReference newRef) {
        this.owner = owner;
        this.newRef = newRef;
    }

    @Override
    public final void safeRun() {
        // A null reference, a collected ad or a value that is not a NativeAdBase all end the task
        // without effect.
        if (newRef != null) {
            Object referent = newRef.get();
            if (referent != null) {
                // owner.owner.owner leads from the map to its patch and then to the
                // NativeAdIntegration.
                NativeAdBase nativeAd = NativeAdIntegration.resolveNativeAd(owner.owner.owner, referent);
                if (nativeAd != null) {
                    NativeAdIntegration.wrapListenerAndNotify(owner.owner.owner, nativeAd);
                }
            }
        }
    }
}
