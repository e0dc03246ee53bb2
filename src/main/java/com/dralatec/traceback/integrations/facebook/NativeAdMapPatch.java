/*
 * Does for NativeAdListenerIntegration what NativeAdBaseMapPatch does for NativeAdBase: it locates
 * the static view-to-ad map, installs a NativeAdViewMap built from it, and sends an integration
 * error on failure.
 */
package com.dralatec.traceback.integrations.facebook;

import com.dralatec.traceback.SafeRunnable;

import java.lang.reflect.Field;
import java.util.WeakHashMap;

/**
 * Replaces the static WeakHashMap found by {@link NativeAdListenerIntegration#findWeakMapField()}
 * with a {@link NativeAdViewMap} that wraps the original map.
 */

final class NativeAdMapPatch extends SafeRunnable {

    private static int flowCounter = 0;
    private static int flowSeed = 1;

    // Decodes an obfuscated string literal.
    static private String decode(String str) {
        flowSeed = (flowCounter + 69) % 128;
        char[] charArray = (str == null ? null : str.toCharArray());
        char[] cArr = CharShuffler.shuffle(xorKey, charArray);
        int i = 4;
        while (!(i >= cArr.length)) {
            cArr[i] = (char) (cArr[i] ^ cArr[i % 4] ^ (i - 4) * xorKey);
            i++;
            flowCounter = (flowSeed + 97) % 128;
        }
        return new String(cArr, 4, cArr.length - 4);
    }

    static private long xorKey = -8667067406298824525L;

    final NativeAdListenerIntegration owner;

    NativeAdMapPatch(NativeAdListenerIntegration outer) {
        this.owner = outer;
    }

    @Override
    public final void safeRun() {
        flowCounter = (flowSeed + 91) % 128;
        try {
            // Without a field, nothing is replaced and nothing is reported.
            Field field = NativeAdListenerIntegration.getWeakMapField(owner);
            if (field == null) {
                return;
            }
            field.setAccessible(true);
            // The field is static, so it is read and written with a null instance; old entries are
            // carried into the new map.
            WeakHashMap oldMap = (WeakHashMap) field.get(null);
            field.set(null, new NativeAdViewMap(this, oldMap));
        } catch (Exception e) {
            // Any exception, including a value that is not a WeakHashMap, is reported with the
            // exception attached and leaves the field unchanged.
            owner.getAgent().sendErrorForIntegration(
                    decode("").intern(), decode("").intern(), decode("").intern(), e);
            return;
        }
        flowSeed = (flowCounter + 37) % 128;
    }
}
