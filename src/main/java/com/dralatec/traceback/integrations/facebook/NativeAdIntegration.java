/*
 * Tracks native ads of releases that have NativeAdBase without any event handlers. The constructor
 * posts NativeAdBaseMapPatch, which swaps the SDK's static view-to-ad map, and each put into that
 * map leads back to resolveNativeAd and wrapListenerAndNotify. There the ad's listener field is
 * replaced by a ListenerWrapper and the ad is reported displayed. An already wrapped listener is
 * left alone, so each ad is reported once.
 */
package com.dralatec.traceback.integrations.facebook;

import com.dralatec.traceback.ObjectField;
import com.facebook.ads.Ad;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdListener;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.WeakHashMap;

/**
 * The native ads of the Audience Network releases that have {@link NativeAdBase}: the twin of
 * {@link NativeAdListenerIntegration}. The ad SDK keeps a static map from each view registered for an
 * ad to the ad; the map is replaced ({@link NativeAdBaseMapPatch}), so that an ad that registers its view has
 * its listener wrapped and is reported displayed.
 */
final class NativeAdIntegration extends AdEventTracker {

    NativeAdIntegration(FacebookConnector connector) {
        super(connector);
        // Patching starts as soon as the integration exists, so setupListeners, register and
        // destroy have nothing to do.
        runOnMainThread(new NativeAdBaseMapPatch(this));
    }

    /** The static view-to-ad map: on the ad class, or on the class of its first field. */
    static Field getWeakMapField(NativeAdIntegration integration) {
        // The first place searched is a static WeakHashMap field directly on NativeAdBase.
        Field map = integration.getAgent().getFirstFieldOfType(NativeAdBase.class, WeakHashMap.class, Modifier.STATIC, 0);
        if (map != null) {
            return map;
        }
        // Otherwise the first Object-typed field of NativeAdBase is taken, and its declared type
        // is searched for the static map; the result is null when either step finds nothing.
        Field holder = integration.getAgent().getFirstFieldOfType(NativeAdBase.class, Object.class, false);
        return holder == null ? null
                : integration.getAgent().getFirstFieldOfType(holder.getType(), WeakHashMap.class, Modifier.STATIC, 0);
    }

    static NativeAdBase resolveNativeAd(NativeAdIntegration integration, Object object) {
        // Anything that is not a NativeAdBase gives null, which the map task treats as nothing to
        // do.
        return object instanceof NativeAdBase ? (NativeAdBase) object : null;
    }

    /** Wraps the ad's listener (found among the ad SDK's objects) and reports the ad displayed. */
    static void wrapListenerAndNotify(NativeAdIntegration integration, NativeAdBase nativeAd) {
        // The listener is searched for inside the ad, using NativeAdListenerChecker,
        // IntegrationFieldGetter and the ad class prefixes.
        ObjectField field = integration.getAgent().getObjectField(nativeAd, new NativeAdListenerChecker(integration),
                new IntegrationFieldGetter(integration), AdEventTracker.getAdClassPrefixes(), 3);
        if (field == null) {
            return;
        }
        Object listener = field.getValue();
        // A listener that is already a ListenerWrapper means this ad was handled, so the same ad
        // mapped twice is not reported twice. A null listener is wrapped too.
        if (!(listener instanceof ListenerWrapper)) {
            field.setValue(integration.new ListenerWrapper((NativeAdListener) listener));
            AdEventTracker.trackAdDisplayed(integration, nativeAd);
        }
    }

    @Override
    public final void setupListeners() {
    }

    @Override
    public final void register() {
    }

    @Override
    public final void destroy() {
    }

    final class ListenerWrapper extends AdEventTracker.ForwardingAdListener implements NativeAdListener {
        ListenerWrapper(NativeAdListener wrapped) {
            super(wrapped);
        }

        @Override
        public final boolean matchesAd(Ad ad) {
            // Accepts any NativeAdBase; AdImpressionRunnable checks this before it counts an
            // impression.
            return ad instanceof NativeAdBase;
        }

        @Override
        public final void onMediaDownloaded(Ad ad) {
            // Forwarded only when the wrapped listener, held by the base class as delegate, is a
            // NativeAdListener.
            if (delegate instanceof NativeAdListener) {
                ((NativeAdListener) delegate).onMediaDownloaded(ad);
            }
        }
    }
}
