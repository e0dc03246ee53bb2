package com.dralatec.traceback.internal;

/**
 * Mixes two four-char state arrays.
 */
public final class CharPairMixer {

    /**
     * Updates one slot of each array from the other.
     *
     * @param a       first state array
     * @param b       second state array
     * @param index   step index
     */
    public static void mixChars(
            final char[] a,
            final char[] b,
            final int index) {
        final char tmp = (char) ((a[index % 4] * 32718
                + b[(index + 2) % 4])
                % 65535);
        b[(index + 3) % 4] = (char) ((a[(index + 3) % 4] * 32718
                + b[(index + 2) % 4])
                / 65535);
        a[(index + 3) % 4] = tmp;
    }
}
