/*
 * Serves as a thread's uncaught-exception handler on behalf of AdRequester. For each uncaught
 * exception it logs the throwable through ErrorReporter with three strings built by decodeString,
 * then calls owner.handleCrash. Finally it passes the same thread and throwable to the handler
 * that AdRequester kept as the previous one, so that handler still runs after this one.
 */
package com.dralatec.traceback.internal;

/**
 * Logs an uncaught exception, lets the owner react to it and then hands it on to the
 * handler kept by the owner.
 */
/*package*/ final class UncaughtHandler implements Thread.UncaughtExceptionHandler {

    private static short[] shortKeys;
    private static int branchState;
    private static int branchSeed = 1;
    private static byte[] byteKeys = {};
    private static int charBase = -524863152;
    private static int lengthBias = 61;
    private static int keyOffset = 2052685644;

    /**
     * Decodes an obfuscated string from the key tables.
     */
    private static String decodeString(short delta, int lengthBase, int startChar, byte xorMask,
                                       int index) {
        StringBuilder chars = new StringBuilder();
        // The length is lengthBase plus lengthBias. A sum of exactly -1 means the length is read
        // from the key table instead.
        int len = lengthBase + lengthBias;
        boolean lengthZero = len == -1;
        if (lengthZero) {
            branchState = (branchSeed + 119) % 128;
        }
        if (lengthZero) {
            if (byteKeys != null) {
                len = (byte) (byteKeys[keyOffset + index] + lengthBias);
            } else {
                len = (short) (shortKeys[keyOffset + index] + lengthBias);
                branchSeed = (branchState + 43) % 128;
            }
        }
        if (len > 0) {
            // position starts at the last key for this string and moves backward by one key for
            // each further char.
            int position = index + len - 2 + keyOffset + (lengthZero ? 1 : 0);
            char cur = (char) (startChar + charBase);
            chars.append(cur);
            branchState = (branchSeed + 81) % 128;
            for (int curLen = 1; curLen < len; curLen++) {
                int counter = branchState + 97;
                branchSeed = counter % 128;
                short step;
                if (counter % 2 == 0) {
                    byte[] keys = byteKeys;
                    ((UncaughtHandler) null).hashCode();
                    if (keys == null) {
                        step = (short) (shortKeys[position] + delta);
                    } else {
                        step = (byte) (byteKeys[position] + delta);
                    }
                } else if (byteKeys == null) {
                    step = (short) (shortKeys[position] + delta);
                } else {
                    step = (byte) (byteKeys[position] + delta);
                }
                position--;
                // Each char is the previous char plus the key step XORed with the mask, so the
                // chars depend on their order.
                cur += step ^ xorMask;
                chars.append(cur);
            }
        }
        String ans = chars.toString();
        branchState = (branchSeed + 65) % 128;
        return ans;
    }

    /**
     * Provides both handleCrash and the previous handler, and every uncaught exception uses both.
     */
    private AdRequester owner;

    /*package*/ UncaughtHandler(AdRequester owner) {
        this.owner = owner;
    }

    @Override
    public final void uncaughtException(Thread thread, Throwable ex) {
        branchState = (branchSeed + 89) % 128;
        // Logging comes first, so the error is recorded even if handleCrash or the next handler
        // fails.
        ErrorReporter.logErrorWithMessage(
                decodeString((short) -124, -62, 524863235, (byte) 0, -2052685644).intern(),
                decodeString((short) -58, -62, 524863237, (byte) 0, -2052685628).intern(),
                decodeString((short) 89, -62, 524863236, (byte) 0, -2052685610).intern(), ex);
        owner.handleCrash();
        // The exception is passed on unchanged with its original thread, so the earlier handler
        // sees the same failure after this handler's own work.
        AdRequester.getPreviousHandler(owner).uncaughtException(thread, ex);

        int counter = branchSeed + 107;
        branchState = counter % 128;
        if (counter % 2 == 0) {
            return;
        }
        int trap = 21 / 0;
    }
}
