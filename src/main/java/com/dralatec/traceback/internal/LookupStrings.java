/*
 * Holds three instance strings and one static name, each produced by decode, which maps encoded
 * input through a static char table reduced by a static key. The static initializer calls
 * initStatics before decoding name, because decode reads the table, key and mode flags it sets.
 * Getters return the stored fields, setPrimary and setSecondary replace two of them, and
 * appendSuffix joins primary, a decoded constant and the caller's string. Most methods also step
 * the shared counter and sequence fields against each other modulo 128.
 */
package com.dralatec.traceback.internal;

public final class LookupStrings
{
    /**
     * Lookup table indexed by decode; filled by initStatics.
     */
    private static char[] table;
    /**
     * Subtracted from each table char on decode's main paths; set by initStatics.
     */
    private static int key;
    /**
     * Mode flags for decode: ready selects the byte path, otherwise active selects the char path,
     * otherwise the int-code path runs.
     */
    private static boolean active;
    private static boolean ready;
    /**
     * Stepped together with sequence modulo 128 by most methods; the parity of the result picks
     * which branch runs.
     */
    private static int counter;
    private static String name;
    private static int sequence;
    /**
     * Decoded once per instance at construction; setPrimary can replace it.
     */
    private String primary = decode(127, null, null,
            "")
            .intern();
    /**
     * Decoded at construction; setSecondary can replace it.
     */
    private String secondary = decode(127, null, null,
            "")
            .intern();
    /**
     * Decoded at construction and never reassigned in this class, so getTertiary returns the
     * constructed value.
     */
    private String tertiary = decode(127, null, null,
            "").intern();

    /**
     * Order matters here: sequence is set and initStatics fills the table, key and flags before
     * name is decoded, since decode reads all of them.
     */
    static
    {
        sequence = 1;
        initStatics();
        name = decode(127, null, null,
                "").intern();
        int i = counter + 93;
        sequence = i % 128;
        if ((i % 2 == 0 ? 1 : 0) == 1) {
            try {
                int length = ((Object[]) null).length;
            } catch (Throwable e) {
                throw e;
            }
        }
    }

    /**
     * Returns the name decoded in the static initializer; the counter steps around it leave the
     * returned value as read.
     */
    public static String getName() {
        int i = counter + 19;
        sequence = i % 128;
        int i1 = i % 2;
        String result = LookupStrings.name;
        int i2 = counter + 11;
        sequence = i2 % 128;
        if ((i2 % 2 == 0 ? 98 : 44) != 44) {
            try {
                int i3 = 58 / 0;
                return result;
            } catch (Throwable e) {
                throw e;
            }
        }
        return result;
    }

    /**
     * Builds primary, or an empty string when primary is null, then a freshly decoded constant,
     * then str; e.g. primary "a" and str "b" give "a", the constant, then "b".
     */
    public final String appendSuffix(String str) {
        StringBuilder builder = new StringBuilder().append((this.primary != null ? 0 : 1) != 1 ? this.primary : "")
                .append(decode(127, null, null, "").intern());
        // A null argument becomes the empty string so StringBuilder never appends the text null.
        if ((str != null ? 81 : 34) != 34) {
            int i = counter + 35;
            sequence = i % 128;
            int i1 = i % 2;
        } else {
            str = "";
        }
        String result = builder.append(str).toString();
        int i = counter + 75;
        sequence = i % 128;
        int i1 = i % 2;
        return result;
    }

    /**
     * Stores str with no null check; getSecondary then returns it as given, null included.
     */
    public final void setSecondary(String str) {
        int i1 = sequence + 85;
        counter = i1 % 128;
        int i2 = i1 % 2;
        this.secondary = str;
        int i3 = counter + 113;
        sequence = i3 % 128;
        int i4 = i3 % 2;
    }

    /**
     * Stores str; a null here makes appendSuffix start from an empty string rather than the text
     * null.
     */
    public final void setPrimary(String str) {
        int i = sequence + 109;
        counter = i % 128;
        if ((i % 2 != 0 ? 72 : 10) != 10) {
            this.primary = str;
            try {
                int length = ((Object[]) null).length;
            } catch (Throwable e) {
                throw e;
            }
        } else {
            this.primary = str;
        }
    }

    public final String getPrimary() {
        int i = counter + 71;
        sequence = i % 128;
        int i1 = i % 2;
        String str = this.primary;
        int i2 = counter + 43;
        sequence = i2 % 128;
        if ((i2 % 2 == 0 ? 1 : 0) != 0) {
            try {
                ((LookupStrings) null).superHashCode();
                return str;
            } catch (Throwable e) {
                throw e;
            }
        }
        return str;
    }

    /**
     * Returns the current secondary, either the constructed value or the last one passed to
     * setSecondary.
     */
    public final String getSecondary() {
        int i = counter + 121;
        sequence = i % 128;
        int i1 = i % 2;
        String str = this.secondary;
        int i3 = counter + 35;
        sequence = i3 % 128;
        int i4 = i3 % 2;
        return str;
    }

    public final String getTertiary() {
        int i = sequence + 73;
        counter = i % 128;
        int i1 = i % 2;
        String str = this.tertiary;
        int i2 = sequence + 61;
        counter = i2 % 128;
        if ((i2 % 2 != 0 ? 77 : 52) != 52) {
            try {
                int length = ((Object[]) null).length;
                return str;
            } catch (Throwable e) {
                throw e;
            }
        }
        return str;
    }

    // Decodes an encoded string constant from bytes, chars or code points through the lookup table.
    private static String decode(int offset, int[] codes, String chars, String encoded)
    {
        // Any failure, including the checked UnsupportedEncodingException that getBytes can throw,
        // is rethrown unchanged through sneakyThrow, so callers need no throws clause.
        try {
            Object bytesObject = encoded;
            Object charsObject = chars;
            int index = 0;
            if (encoded != null) {
                int i2 = sequence + 5;
                counter = i2 % 128;
                if ((i2 % 2 != 0 ? 1 : 0) != 0) {
                    bytesObject = encoded.getBytes("");
                    try {
                        int length = ((Object[]) null).length;
                    } catch (Throwable e) {
                        throw e;
                    }
                } else {
                    bytesObject = encoded.getBytes("");
                }
            }
            byte[] bytes = (byte[]) bytesObject;
            char[] charArray = (char[]) (chars != null ? chars.toCharArray() : charsObject);
            char[] cArr = LookupStrings.table;
            int sz = LookupStrings.key;
            // On the byte path, output position i takes the byte at the mirrored index len-1-i,
            // adds offset to index the table and subtracts key, so the input is reversed as it is
            // mapped; e.g. for len 3, rv[0] comes from bytes[2].
            if (LookupStrings.ready) {
                int len = bytes.length;
                char[] rv = new char[len];
                for (; index < len; index++) {
                    rv[index] = (char) (cArr[bytes[len - 1 - index] + offset] - sz);
                }
                return new String(rv);
            }
            // Char path, reached only when ready is false and active is true; parity of the
            // stepped counter chooses the starting index.
            if (active) {
                int i2 = counter + 77;
                sequence = i2 % 128;
                char[] rv;
                int len;
                int i3;
                if (i2 % 2 == 0) {
                    len = charArray.length;
                    rv = new char[len];
                    i3 = 1;
                } else {
                    len = charArray.length;
                    rv = new char[len];
                    i3 = 0;
                }
                while ((i3 < len ? 0 : 1) == 0) {
                    int i4 = counter + 11;
                    sequence = i4 % 128;
                    if ((i4 % 2 == 0 ? 0 : 1) != 0) {
                        // Mirrors the byte path, reading chars from the end, but subtracts offset
                        // from the char before the table lookup instead of adding it.
                        rv[i3] = (char) (cArr[charArray[len - 1 - i3] - offset] - sz);
                        i3++;
                        continue;
                    }
                    rv[i3] = (char) (cArr[charArray[len % 0 + i3] >>> offset] << sz);
                    i3 += 93;
                }
                return new String(rv);
            }
            // Int-code path, reached only when both flags are false; codes must be non-null here.
            int len = codes.length;
            char[] rv = new char[len];
            while (index < len) {
                int i2 = counter + 33;
                sequence = i2 % 128;
                if ((i2 % 2 == 0 ? 8 : 2) != 8) {
                    // Reads codes from the end, e.g. len 2 puts the mapping of codes[1] into
                    // rv[0], each code reduced by offset before the lookup and by key after it.
                    rv[index] = (char) (cArr[codes[len - 1 - index] - offset] - sz);
                    index++;
                    continue;
                }
                rv[index] = (char) (cArr[codes[len + 0 + index] + offset] % sz);
                index += 75;
            }
            return new String(rv);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Sets key, table and both flags; since nothing else in this class writes ready, decode takes
     * the byte path from then on.
     */
    static void initStatics()
    {
        key = 222;
        table = new char[]{};
        active = true;
        ready = true;
    }

    /**
     * Relies on generic erasure: the cast to T is unchecked, so any Throwable, checked or not,
     * leaves unchanged; the RuntimeException return type only lets callers write throw.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Returns Object's hashCode for this instance.
     */
    private int superHashCode() {
        return super.hashCode();
    }
}
