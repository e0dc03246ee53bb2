/*
 * Decrypts a two-char block in place with sixteen TEA-like Feistel rounds on 16-bit chars, keyed
 * by the four chars a to d.
 */
package com.dralatec.traceback.internal;

public final class BlockCipher {
    // 16-round TEA-style decryption of a two-char block with 16-bit words.
    public static void decrypt(char[] array, char a, char b, char c, char d) {
        char sum = '\ue370';
        for (int round = 0; round < 16; round++) {
            // Since + binds tighter than ^, each term is summed before the xor, and array[1] is
            // undone before array[0], which then uses the new array[1].
            array[1] -= array[0] + sum ^ (array[0] << 4) + c ^ (array[0] >>> 5) + d;
            char first = array[0];
            int mixed = array[1] + sum ^ (array[1] << 4) + a;
            array[0] = (char)(first - ((array[1] >>> 5) + b ^ mixed));
            sum -= 40503;
        }
    }
}
