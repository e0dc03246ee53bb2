/*
 * Reads a single string from SharedPreferences and keeps it in static fields for the life of the
 * process. getStoredValue first fixes cachedKey with a Class.forName probe, picking one of two
 * decoded markers. Only when cachedKey equals the marker for a successful probe does it open the
 * preferences file. Every name it uses is rebuilt by decode from charTable, which the static
 * initializer fills before any call.
 */
package com.dralatec.traceback.internal;

import android.content.Context;

/**
 * Reads a value from {@link android.content.SharedPreferences} when a class check passes,
 * and caches it for all future calls.
 */
public final class PrefsTokenReader {
    private static char[] charTable;
    private static String cachedValue = null;
    private static String cachedKey = null;

    /**
     * Returns the cached value, reading it from this module's
     * {@link android.content.SharedPreferences} on first use if the checked class is present.
     */
    public static String getStoredValue(Context context) {
        // If the preference is absent, cachedValue stays null and the read is tried again on the
        // next call.
        if (cachedValue == null) {
            // cachedKey is computed once, so the class probe never runs again after the first
            // call.
            if (cachedKey == null) {
                try {
                    Class.forName(decode(new int[]{}, "", true).intern());
                    cachedKey = decode(new int[]{}, "", true).intern();
                } catch (Throwable e) {
                    cachedKey = decode(new int[]{}, "", false).intern();
                }
            }

            if (cachedKey.equals(decode(new int[]{}, "", true).intern())) {
                String filename = decode(new int[]{}, "", true).intern();
                String key = decode(new int[]{}, "", true).intern();
                // Mode 0 is Context.MODE_PRIVATE, and a missing key yields null.
                cachedValue = context.getSharedPreferences(filename, 0).getString(key, null);
            }
        }

        return cachedValue;
    }

    static void initCharTable() {
        charTable = new char[]{};
    }

    /**
     * Decodes a slice of the character table: optional seed mixing, rotation, reversal and offset.
     */
    private static String decode(int[] trace, String seed, boolean caller) {
        try {
            byte[] seedBytes = null;
            if (seed != null) {
                seedBytes = seed.getBytes("");
            }

            int offset = trace[0], size = trace[1], hash = trace[2], order = trace[3];

            char[] slice = new char[size];
            System.arraycopy(charTable, offset, slice, 0, size);

            if (seedBytes != null) {
                char lastValue = 0;
                for (int i = 0; i < size; i++) {
                    // Each character is doubled, plus one where the seed byte is 1, minus the
                    // previous result, so every character depends on all the ones before it.
                    if (seedBytes[i] == 1) {
                        slice[i] = (char) ((slice[i] << 1) + 1 - lastValue);
                    } else {
                        slice[i] = (char) ((slice[i] << 1) - lastValue);
                    }

                    lastValue = slice[i];
                }
            }

            if (order > 0) {
                char[] temp = new char[size];
                System.arraycopy(slice, 0, temp, 0, slice.length);

                // Rotates left by order: with size 5 and order 2, abcde becomes cdeab.
                System.arraycopy(temp, 0, slice, size - order, order);
                System.arraycopy(temp, order, slice, 0, size - order);
            }

            // This step alone separates the caller true and caller false results for the same
            // slice, because it reverses the characters.
            if (caller) {
                char[] temp = new char[size];
                for (int i = 0; i < size; i++) {
                    temp[i] = slice[size - i - 1];
                }

                slice = temp;
            }

            if (hash > 0) {
                for (int i = 0; i < slice.length; i++) {
                    // Subtracts trace[2], the same value as hash, from every character.
                    slice[i] -= trace[2];
                }
            }

            return new String(slice);
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * The unchecked cast to T lets a checked exception from getBytes leave decode unchanged
     * without being declared.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }

    static {
        initCharTable();
    }
}
