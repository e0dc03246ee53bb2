/*
 * Finds Facebook NativeAd objects and swaps their AdListener for a forwarding wrapper so ad
 * callbacks pass through AdEventTracker. The constructor schedules NativeAdMapPatch on the main
 * thread, and findWeakMapField locates a static WeakHashMap on NativeAd or on the type of
 * NativeAd's first Object field. wrapListener and wrapListenerAndNotify first try a cached direct
 * AdListener field and otherwise fall back to the agent's getObjectField search.
 * wrapListenerAndNotify also posts NativeAdDisplayedTask when wrapping succeeds. Reflection errors
 * are reported through sendErrorForIntegration and turned into null or false.
 */
package com.dralatec.traceback.integrations.facebook;

import com.facebook.ads.Ad;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.dralatec.traceback.ObjectField;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.WeakHashMap;

final class NativeAdListenerIntegration extends AdEventTracker {

    static int flowCounter;
    static int flowSeed = 1;

    // Decodes an obfuscated string literal.
    static private String decode(String str) {
        // After shuffling, the first four chars act as a repeating key: each later char i is XORed
        // with cArr[i % 4] and with (i - 4) * xorKey narrowed to char, and the four-char prefix is
        // left out of the result.
        char[] charArray = (str == null ? null : str.toCharArray());
        char[] cArr = CharShuffler.shuffle(xorKey, charArray);
        int i = 4;
        while (!(i >= cArr.length)) {
            flowCounter = (flowSeed + 1) % 128;
            cArr[i] = (char) (cArr[i] ^ cArr[i % 4] ^ (i - 4) * xorKey);
            i++;
        }
        String result = new String(cArr, 4, cArr.length - 4);
        flowCounter = (flowSeed + 63) % 128;
        return result;
    }

    static private long xorKey = 7889911290138142849L;

    /**
     * Static cache shared by every instance; it is filled once found, but a null lookup is not
     * cached, so the search repeats on the next call.
     */
    private static Field listenerField;

    NativeAdListenerIntegration(FacebookConnector connector) {
        super(connector);
        // Runs only after the superclass constructor has set up the connector, so the patch can
        // use getAgent.
        runOnMainThread(new NativeAdMapPatch(this));
    }

    static Field getWeakMapField(NativeAdListenerIntegration integration) {
        flowCounter = (flowSeed + 57) % 128;
        Field field = integration.findWeakMapField();
        flowCounter = (flowSeed + 1) % 128;
        return field;
    }

    private Field findListenerField(NativeAd nativeAd) {
        // The first NativeAd seen decides the cached field, which is then reused for all later
        // NativeAd instances; setAccessible lets get and set reach a private field.
        if (!(listenerField != null)) {
            flowSeed = (flowCounter + 123) % 128;
            listenerField = getAgent().getFirstFieldOfType(nativeAd, AdListener.class);
            if (listenerField != null) {
                flowCounter = (flowSeed + 3) % 128;
                listenerField.setAccessible(true);
            }
        }
        Field field = listenerField;
        flowCounter = (flowSeed + 59) % 128;
        return field;
    }

    final Field findWeakMapField() {
        try {
            // Prefers a static WeakHashMap declared directly on NativeAd, passing Modifier.STATIC
            // and 0 as the extra filter arguments.
            Field staticMapField = getAgent().getFirstFieldOfType(NativeAd.class, WeakHashMap.class, Modifier.STATIC, 0);
            if (staticMapField != null) {
                flowCounter = (flowSeed + 15) % 128;
                return staticMapField;
            } else {
                // Fallback: takes NativeAd's first Object-typed field and looks for a static
                // WeakHashMap on that field's declared type.
                Field holderField = getAgent().getFirstFieldOfType(NativeAd.class, Object.class, false);
                if (!(holderField != null)) {
                    return null;
                } else {
                    Field holderMapField = getAgent().getFirstFieldOfType(holderField.getType(), WeakHashMap.class, Modifier.STATIC, 0);
                    flowCounter = (flowSeed + 1) % 128;
                    return holderMapField;
                }
            }
        } catch (Exception e) {
            // Failures are reported and mapped to null, so callers cannot tell them apart from
            // "not found".
            getAgent().sendErrorForIntegration(
                    decode("").intern(), decode("").intern(), decode("").intern(), e);
            return null;
        }
    }

    final boolean wrapListenerField(NativeAd nativeAd, Field field) {
        flowCounter = (flowSeed + 117) % 128;
        try {
            // Relies on the field having been made accessible by findListenerField; a
            // ClassCastException here is caught below.
            AdListener listener = (AdListener) field.get(nativeAd);
            // An existing wrapper counts as success without being wrapped again, which keeps
            // wrappers from nesting; a null listener is still wrapped, because null is never an
            // instance.
            if (!(listener instanceof AdListenerWrapper)) {
                field.set(nativeAd, new AdListenerWrapper((listener)));
            } else {
                return true;
            }
            flowSeed = (flowCounter + 73) % 128;
            return true;
        } catch (Exception e) {
            getAgent().sendErrorForIntegration(
                    decode("").intern(), decode("").intern(), decode("").intern(), e);
            return false;
        }
    }

    private boolean wrapListenerViaObjectField(NativeAd nativeAd) {
        try {
            // Searches nativeAd's fields with AdListenerFieldChecker and NativeAdFieldGetter,
            // limited to the tracker's ad class prefixes.
            ObjectField objectField = getAgent().getObjectField(nativeAd, new AdListenerFieldChecker(this), new NativeAdFieldGetter(this), AdEventTracker.getAdClassPrefixes(), 3);
            if (objectField == null) {
                flowCounter = (flowSeed + 59) % 128;
                return false;
            } else {
                flowSeed = (flowCounter + 121) % 128;
                objectField.getField().setAccessible(true);
                AdListener listener = (AdListener) objectField.getValue();
                // Unlike wrapListenerField, an existing wrapper yields false on this path, so
                // wrapListenerAndNotify posts no display task for it.
                if (listener instanceof AdListenerWrapper) {
                    flowCounter = (flowSeed + 59) % 128;
                    return false;
                } else {
                    objectField.setValue(new AdListenerWrapper((listener)));
                }
                return true;
            }
        } catch (Exception e) {
            getAgent().sendErrorForIntegration(
                    decode("").intern(), decode("").intern(), decode("").intern(), e);
            return false;
        }
    }

    static void wrapListenerAndNotify(NativeAdListenerIntegration integration, NativeAd nativeAd) {
        flowCounter = (flowSeed + 63) % 128;
        boolean wrapped = false;
        // Example: with a direct field present and its listener already wrapped, wrapped becomes
        // true and the display task is posted; on the fallback path the same case posts nothing.
        Field field = integration.findListenerField(nativeAd);
        if (field != null) {
            if (integration.wrapListenerField(nativeAd, field)) {
                wrapped = true;
            }
        } else {
            wrapped = integration.wrapListenerViaObjectField(nativeAd);
            flowCounter = (flowSeed + 1) % 128;
        }
        if (wrapped) {
            integration.postOnMainThread(new NativeAdDisplayedTask(integration, nativeAd));
            flowCounter = (flowSeed + 1) % 128;
        }
        flowCounter = (flowSeed + 73) % 128;
    }

    static NativeAd resolveNativeAd(NativeAdListenerIntegration integration, Object object) {
        flowCounter = (flowSeed + 119) % 128;
        // A NativeAd is returned as is; any other object is searched for a field holding one.
        if (object instanceof NativeAd) {
            flowCounter = (flowSeed + 35) % 128;
            NativeAd nativeAd = (NativeAd) object;
            flowSeed = (flowCounter + 15) % 128;
            return nativeAd;
        }
        ObjectField objectField = integration.getAgent().getObjectField(object, new NativeAdFieldChecker(integration), new TrackedFieldGetter(integration), AdEventTracker.getAdClassPrefixes(), 2);
        if (objectField != null) {
            flowCounter = (flowSeed + 105) % 128;
            // The found value is cast to NativeAd; a null value comes back as null.
            return (NativeAd) objectField.getValue();
        }
        return null;
    }

    static boolean wrapListener(NativeAdListenerIntegration integration, NativeAd nativeAd) {
        flowSeed = (flowCounter + 107) % 128;
        // Uses the same direct-field-then-search order as wrapListenerAndNotify, but posts no
        // task.
        Field field = integration.findListenerField(nativeAd);
        if (field == null) {
            return integration.wrapListenerViaObjectField(nativeAd);
        }
        flowSeed = (flowCounter + 1) % 128;
        if (!integration.wrapListenerField(nativeAd, field)) {
            return false;
        }
        return true;
    }

    /**
     * These lifecycle overrides do no listener setup, cleanup or registration; wrapping happens
     * through the static helpers.
     */
    @Override
    public final void setupListeners() {
        flowCounter = (flowSeed + 1) % 128;
    }

    @Override
    public final void destroy() {
        flowCounter = (flowSeed + 73) % 128;
    }

    @Override
    public final void register() {
        flowSeed = (flowCounter + 99) % 128;
    }

    /**
     * Forwards callbacks to the wrapped listener through ForwardingAdListener; its type is what
     * the instanceof checks use to spot a listener that is already wrapped.
     */
    final class AdListenerWrapper extends AdEventTracker.ForwardingAdListener {
        private NativeAdListenerIntegration owner;

        AdListenerWrapper(AdListener wrapped) {
            super(wrapped);
            owner = NativeAdListenerIntegration.this;
        }

        @Override
        public final boolean matchesAd(Ad ad) {
            return (ad instanceof NativeAd);
        }
    }
}
