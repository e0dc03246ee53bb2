/*
 * Keeps a per-instance identifier made of a decoded prefix followed by a random UUID with a
 * decoded substring stripped out. getId reads the identifier and setId replaces it, returning this
 * so calls can be chained. decodeString builds text by mapping each input byte, last to first,
 * through the static table and subtracting shift. Most methods also write the shared static
 * counters seed and offset modulo 128, but getId's result does not depend on them.
 */
package com.dralatec.traceback.internal;

import java.util.UUID;

public class AdConfig {
    /**
     * Subtracted from every table entry that decodeString looks up.
     */
    private static int shift = 7;
    private static int seed;
    private static int offset = 1;
    /**
     * Lookup table indexed by an input code plus or minus base; any index outside its two slots
     * fails with an exception.
     */
    private static char[] table = {'z', '4'};
    private static boolean useCharArray = true;
    /**
     * Neither flag is assigned anywhere in this class, so decodeString always takes the byte path.
     */
    private static boolean useBytes = true;

    /**
     * Evaluated once per construction, so each instance starts with its own random UUID.
     */
    private String id = decodeString(127, null, null, "").intern()
            + UUID.randomUUID().toString().replace(decodeString(127, null, null, "").intern(), "");

    public final String getId() {
        int i = seed + 11;
        offset = i % 128;
        int i2 = i % 2;
        String str = this.id;
        int i3 = seed + 103;
        offset = i3 % 128;
        int i4 = i3 % 2;
        return str;
    }

    public final AdConfig setId(String str) {
        int i = seed + 51;
        offset = i % 128;
        if (i % 2 == 0) {
            this.id = str;
            ((AdConfig) null).superHashCode();
        } else {
            this.id = str;
        }
        return this;
    }

    // Decodes an obfuscated string by mapping each code, read back to front, through the lookup table.
    private static String decodeString(int base, int[] codes, String chars, String text) {
        try {
            byte[] bytes = null;
            if (text != null) {
                int i = seed + 71;
                offset = i % 128;
                int i2 = i % 2;
                // ISO-8859-1 maps each character to exactly one byte, so the byte count equals the
                // character count.
                bytes = text.getBytes("ISO-8859-1");
            }
            char[] charArray = chars != null ? chars.toCharArray() : null;
            char[] table = AdConfig.table;
            int shift = AdConfig.shift;
            int index = 0;
            // Output position index takes the byte at length - 1 - index, so the result comes out
            // in reverse order, with each char computed as table[byte + base] - shift.
            if (useBytes) {
                int length = bytes.length;
                char[] result = new char[length];
                int i = seed + 55;
                offset = i % 128;
                int i2 = i % 2;
                for (; index < length; index++) {
                    result[index] = (char) (table[bytes[length - 1 - index] + base] - shift);
                }
                return new String(result);
            }
            if (useCharArray) {
                int i = seed + 99;
                offset = i % 128;
                int i2 = i % 2;
                int length = charArray.length;
                char[] result = new char[length];
                for (int j = 0; j < length; j++) {
                    result[j] = (char) (table[charArray[length - 1 - j] - base] - shift);
                }
                return new String(result);
            }
            int length = codes.length;
            char[] result = new char[length];
            int i = offset + 47;
            seed = i % 128;
            int i2 = i % 2;
            for (; index < length; index++) {
                int i3 = offset + 47;
                seed = i3 % 128;
                int i4 = i3 % 2;
                result[index] = (char) (table[codes[length - 1 - index] - base] - shift);
            }
            return new String(result);
        } catch (Throwable t) {
            // Checked failures such as UnsupportedEncodingException leave this method unchecked,
            // without a throws clause.
            throw rethrow(t);
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The unchecked cast lets the original throwable pass unchanged, and the RuntimeException
        // return type lets callers write throw rethrow(t).
        throw (T) thrown;
    }

    private int superHashCode() {
        return super.hashCode();
    }
}
