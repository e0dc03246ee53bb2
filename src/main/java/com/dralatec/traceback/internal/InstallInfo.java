/*
 * Holds a per-instance install id and turns the response data into an AdConfig. The constructor
 * builds a candidate id from a decoded prefix followed by a random UUID with a decoded substring
 * removed. It then registers the given RemoteConfig as the callback. Later, buildInfo takes the id
 * from the response data under a decoded key and falls back to the generated id.
 */
package com.dralatec.traceback.internal;

import java.util.UUID;

public final class InstallInfo extends ResponseHolder {
    private static short[] shortKeys;
    private final String installId;
    private static byte[] byteKeys;
    private static int keySeedA;
    private static int keyCountB;
    private static int keySeedB;

    static {
        // byteKeys is non-null, so decodeKey reads its entries from byteKeys rather than
        // shortKeys.
        InstallInfo.byteKeys = new byte[]{};
        InstallInfo.keySeedA = -2092745738;
        InstallInfo.keyCountB = 1;
        InstallInfo.keySeedB = -1653993437;
    }

    public InstallInfo(RemoteConfig config) {
        super();
        // Both calls pass a length of -2, which gives a count of -1 once keyCountB of 1 is added,
        // so decodeKey reads each string's length from the table.
        this.installId = InstallInfo.decodeKey((short)0, ((byte)0), -2, 2092745853, 1653993437).intern() + UUID.randomUUID().toString().replace(InstallInfo.decodeKey((short)0, ((byte)0), -2, 2092745783, 1653993438).intern(), "");
        this.setCallback(config);
    }

    // Decodes an obfuscated string from the key tables; a length of -1 reads the length from the table.
    private static String decodeKey(short s, byte xor, int length, int charAdd, int offset) {
        StringBuilder builder = new StringBuilder();
        // Only a sum of exactly -1 switches to the table, at index offset + keySeedB, with
        // keyCountB added to the entry.
        int count = InstallInfo.keyCountB + length;
        boolean lengthFromTable = count == -1;
        if(lengthFromTable) {
            if(InstallInfo.byteKeys != null) {
                count = (byte)(InstallInfo.byteKeys[offset + InstallInfo.keySeedB] + InstallInfo.keyCountB);
            }
            else {
                count = (short)(InstallInfo.shortKeys[offset + InstallInfo.keySeedB] + InstallInfo.keyCountB);
            }
        }

        // A count of zero or less returns an empty string. The first char is charAdd + keySeedA.
        // Each later char adds the table entry, plus s and xored with xor, to the previous char,
        // walking the table backwards.
        if(count > 0) {
            int position = offset + count - 2 + InstallInfo.keySeedB + (lengthFromTable ? 1 : 0);
            char current = (char)(charAdd + InstallInfo.keySeedA);
            builder.append(current);
            for(int n = 1; n < count; n++) {
                if(InstallInfo.byteKeys != null) {
                    current = (char)(current + ((byte)(InstallInfo.byteKeys[position] + s) ^ xor));
                }
                else {
                    current += (short)(InstallInfo.shortKeys[position] + s) ^ xor;
                }
                position--;

                builder.append(current);
            }
        }

        return builder.toString();
    }

    public final AdConfig buildInfo() {
        AdConfig info = new AdConfig();
        // optString returns installId when the key is absent, so the generated id is the fallback.
        info.setId(this.getData().optString(decodeKey((short)0, (byte)0, -2, 2092745844, 1653993439).intern(), installId));
        return info;
    }
}
