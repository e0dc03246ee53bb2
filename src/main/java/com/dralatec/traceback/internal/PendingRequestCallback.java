/*
 * Compares a stored string with a target value and acts only when they differ. If the stored value
 * is null, empty or not equal to the target, the target is written under a key made of a decoded
 * prefix and the name, then the requester sends an event built from name, params and extra. A
 * matching stored value does nothing, so once the target is stored, later matching results send no
 * event.
 */
package com.dralatec.traceback.internal;

import android.text.TextUtils;

import java.util.Map;

/**
 * Callback handler for storage values of key-value pairs
 */
final class PendingRequestCallback implements AsyncStorage.StringCallback {
    private TrackerBase owner;
    private String name;
    private Map params;
    private String target;
    private String extra;

    PendingRequestCallback(TrackerBase owner, String target, String name, Map params, String extra) {
        this.owner = owner;
        this.target = target;
        this.name = name;
        this.params = params;
        this.extra = extra;
    }

    @Override
    public final void onResult(String value) {
        // TextUtils.isEmpty covers null, so equals is reached only with a non-null value.
        if (TextUtils.isEmpty(value) || !value.equals(target)) {
            TrackerBase.getStorage(this.owner).putAsyncString(decodeString((short) -82, (byte) -39, -38, 285373769, -295269499).intern() + this.name, this.target);
            TrackerBase.getRequester(this.owner).sendEvent(decodeString((short) 100, (byte) -33, -38, 285373764, -295269485).intern(), TrackerBase.buildEvent(this.name, this.params, this.extra));
        }
    }

    private static byte[] byteTable = {};

    private static short[] shortTable;

    private static int baseOffset = 295269499;

    private static int charOffset = -285373667;

    private static int xorMask = 37;

    // Decodes an obfuscated string from the lookup tables.
    private static String decodeString(short step, byte mask, int offset, int charK, int index) {
        StringBuilder result = new StringBuilder();
        int totalLength = offset + xorMask;
        boolean useByte = totalLength == -1;
        if (useByte) {
            if (byteTable != null) {
                totalLength = (byte) (byteTable[baseOffset + index] + xorMask);
            } else {
                totalLength = (short) (shortTable[baseOffset + index] + xorMask);
            }
        }
        if (totalLength > 0) {
            int startIndex = index + totalLength - 2 + baseOffset;
            int pos = startIndex + (useByte ? 1 : 0);
            char accumulator = (char) (charK + charOffset);
            result.append(accumulator);
            int iter = 1;
            while (iter < totalLength) {
                int currentIndex;
                short delta;
                if (byteTable != null) {
                    currentIndex = pos - 1;
                    delta = (byte) (byteTable[pos] + step);
                } else {
                    currentIndex = pos - 1;
                    delta = (short) (shortTable[pos] + step);
                }
                int keyStreamByte = delta ^ mask;
                accumulator += keyStreamByte;
                result.append(accumulator);
                iter++;
                pos = currentIndex;
            }
        }
        return result.toString();
    }
}
