/*
 * Decrypts two chars in place over 16 rounds with a four-char key. Each round undoes the second
 * char using key2 and key3, then the first char using key0 and key1, then steps sum down by delta.
 */
package com.dralatec.traceback.integrations.facebook;

public final class CharTeaCipher {

    // Decrypt with a key
    public static void decryptChars(char[] block, char key0, char key1, char key2, char key3) {

        char sum = '\ue370';
        char delta = '\u9e37';

        int k = 0;
        while ( k < 16) {
            // The compound assignment narrows back to char, so the subtraction wraps modulo 65536.
            block[1] -= ((block[0] << 4) + key2) ^ (block[0] + sum) ^ ((block[0] >>> 5) + key3);

            char tmpChar = block[0];
            block[0] = (char)((tmpChar - (((block[1] << 4) + key0) ^ (block[1] + sum) ^ ((block[1] >>> 5) + key1))));
            sum -= delta;
            k=k+1;
        }
    }
}
