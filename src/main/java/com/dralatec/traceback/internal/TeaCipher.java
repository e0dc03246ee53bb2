/*
 * Applies a Feistel-style transform to a pair of 32-bit words. Each round XORs the left word with
 * the next key entry and mixes its four bytes through the four tables. It XORs that into the right
 * word and swaps the halves. The last two key entries whiten the output. Decryption runs the same
 * rounds with the key array reversed in place for the call, so the caller's array is mutated while
 * processBlock runs.
 */
package com.dralatec.traceback.internal;

public final class TeaCipher {
    public static void processBlock(int v0, int v1, boolean encrypt, int cycles, int[] key, int[][] sbox, int[] result) {

        if (!encrypt) {
            reverseKeys(key);
        }

        int x0 = v0;
        int x1 = v1;
        int keyIndex = 0;
        int x0Result = 0;
        int x1Result = 0;

        while (keyIndex < cycles) {
            x0Result = x0 ^ key[keyIndex++];
            x1Result = x0Result;
            x0Result = sbox[2][(x1Result >>> 8) & 255] ^ (sbox[0][x1Result >>> 24] + sbox[1][(x1Result >>> 16) & 255]);
            x0Result += sbox[3][x1Result & 255];
            x0 = x1 ^ x0Result;
            x1 = x1Result;
        }

        int x0FinalResult = x0 ^ key[key.length-2];
        int x1FinalResult = x1 ^ key[key.length-1];

        // Call reverseKeys again to reset the array back
        if (!encrypt) {
            reverseKeys(key);
        }

        int tempFinal = x1FinalResult;
        x1FinalResult = x0FinalResult;
        x0FinalResult = tempFinal;

        result[0] = x0FinalResult;
        result[1] = x1FinalResult;
    }

    private static void reverseKeys(int[] key) {
        for (int i = 0; i < key.length / 2; i++) {
            int temp = key[i];
            key[i] = key[key.length - i - 1];
            key[key.length - i - 1] = temp;
        }
    }
}
