/*
 * Swaps the ad SDK's static view-to-ad WeakHashMap for a NativeAdBaseViewMap built from the old
 * map's entries. Every later put of a view and its ad reference then reaches the native ad
 * integration. The field is located by NativeAdIntegration.getWeakMapField; any failure while
 * reading or writing it is sent as an integration error, and the map is left as it was.
 */
package com.dralatec.traceback.integrations.facebook;

import com.dralatec.traceback.SafeRunnable;

import java.lang.reflect.Field;
import java.util.WeakHashMap;

final class NativeAdBaseMapPatch extends SafeRunnable {

    private static int flowCounter;
    private static int flowSeed = 1;

    // Decodes an obfuscated string literal.
    static private String decode(String str, int xorByte, char upperMask, String str1, String str2) {
        if (str2 != null) {
            flowSeed = (flowCounter + 59) % 128;
        }
        char[] charArray = (str2 == null ? null : str2.toCharArray());
        char[] charArray2 = (str1 == null ? null : str1.toCharArray());
        char[] charArray3 = (str == null ? null : str.toCharArray());
        char[] cloned1 = charArray.clone();
        char[] cloned2 = charArray2.clone();
        cloned1[0] = (char) (cloned1[0] ^ upperMask);
        cloned2[2] = (char) (cloned2[2] + xorByte);
        int size = charArray3.length;
        char[] result = new char[size];
        flowCounter = (flowSeed + 103) % 128;
        for (int i = 0; !(i >= size); i++) {
            StringMixer.mixChars(cloned1, cloned2, i);
            result[i] = (char) (charArray3[i] ^ cloned1[(i + 3) % 4] ^ xorKey ^ intKey ^ xorSeed);
        }
        return new String(result);
    }

    static private int intKey;
    static private char xorSeed;
    static private long xorKey = 8027579482189844082L;

    /**
     * The integration that finds the field and owns the agent used for errors; the new map's tasks
     * reach it through this field.
     */
    final NativeAdIntegration owner;

    NativeAdBaseMapPatch(NativeAdIntegration outer) {
        this.owner = outer;
    }

    @Override
    public final void safeRun() {
        flowCounter = (flowSeed + 79) % 128;
        try {
            // When no field is found, nothing is replaced and no error is sent.
            Field field = NativeAdIntegration.getWeakMapField(owner);
            if (field == null) {
                return;
            } else {
                field.setAccessible(true);
                // The field is static, so it is read and written with a null instance.
                WeakHashMap oldMap = (WeakHashMap) field.get(null);
                // Entries already in the old map move to the new one, so views registered before
                // the patch stay mapped; only later puts are seen.
                field.set(null, new NativeAdBaseViewMap(this, oldMap));
            }
        } catch (Exception e) {
            // Covers reflection failures and a field value that is not a WeakHashMap; the
            // exception is sent along with the error.
            owner.getAgent().sendErrorForIntegration(
                    decode("", -2037543091, '\u7959', "", "").intern(),
                    decode("", 536827343, '\u8d5f', "", "").intern(),
                    decode("", 0, '\0', "", "").intern(), e);
            return;
        }
        flowSeed = (flowCounter + 25) % 128;
    }
}
