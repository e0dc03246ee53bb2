package com.dralatec.traceback.internal;

/**
 * Reorders a char array by the bits of the key.
 */
public final class StringCipher {

    public static char[] shuffleChars(long shuffleKey, char[] buffer) {
        // x is the write index for the first 4 places, y the write index for the rest.
        int x = 0;
        int y = 4;
        char[] shuffledBuffer = new char[buffer.length];

        // Handle each char of the input array in turn.
        for (int i = 0; i < buffer.length; ++i) {
            // Write to the front when the key's current bit is 1 and the first 4 places are not full, or when the back is full; else write to the back.
            byte curBit = (byte) ((shuffleKey >>> i) & 1);
            if (curBit == 1 && x < 4 || y >= shuffledBuffer.length) {
                shuffledBuffer[x] = buffer[i];
                ++x;
            } else {
                shuffledBuffer[y] = buffer[i];
                ++y;
            }
        }

        // Return the reordered array (as long as the input array).
        return shuffledBuffer;
    }
}
