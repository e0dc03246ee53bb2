/*
 * Runs one 64-bit block through a 16-round Feistel network that uses 18 subkeys and the four
 * S-boxes in CryptoTables.tables. The block comes in as four 16-bit chars and is packed into two
 * ints. The output overwrites the chars in place and is also returned as two ints. For decryption,
 * the caller's subkey array is reversed before the rounds and reversed back afterwards, so no
 * other code may use it during the call.
 */
package com.dralatec.traceback.integrations.facebook;

import com.dralatec.traceback.internal.CryptoTables;

public final class BlowfishBlock {

    @SuppressWarnings("AccessingNonPublicFieldOfAnotherObject")
    private static void reverseArray(int[] array) {

        for (int i = 0; (array.length / 2) > i; i=i+1) {

            int tmpInt = array[i];
            array[i] = array[(array.length - i) - 1];
            array[(array.length - i) - 1] = tmpInt;
        }
    }

    @SuppressWarnings({"AssignmentToMethodParameter", "AccessingNonPublicFieldOfAnotherObject", "OverlyLongMethod"})
    public static int[] decryptBlock(char[] block, int[] keys, boolean encrypting) {

        // The high char is shifted into the top 16 bits and the low char is added, so chars 0x0001
        // and 0x0002 pack to 0x00010002.
        int j = (block[0] << 16) + block[1];
        int i = (block[2] << 16) + block[3];

        if (!encrypting) {
            reverseArray(keys);
        }

        for (int k = 0; 16 > k; k=k+1) {
            int tmpInt = j ^ keys[k];
            j = i ^ sboxRound(tmpInt);
            i = tmpInt;
        }

        // After the rounds, keys[16] and keys[17] whiten the two halves, and the halves are
        // swapped into output order.
        j = j ^ keys[16];

        int tmpInt = i ^ keys[17];
        i = j;
        j = tmpInt;

        int[] result = new int[2];
        result[0] = j;
        result[1] = i;

        // The >>> shift and the char cast split each int back into its high and low 16 bits.
        block[0] = (char)(j >>> 16);
        block[1] = (char)j;
        block[2] = (char)(i >>> 16);
        block[3] = (char)i;

        if (!encrypting) {
            reverseArray(keys);
        }
        return result;
    }

    @SuppressWarnings("AccessingNonPublicFieldOfAnotherObject")
    private static int sboxRound(int i) {
        int[][] sBoxes = CryptoTables.tables.boxes;
        // Round function: the top byte indexes S-box 0 and the next two bytes index boxes 1 and 2.
        // They combine as add, xor, add, with int overflow wrapping.
        return ((sBoxes[0][i >>> 24] + sBoxes[1][i >>> 16 & 255]
                ^ sBoxes[2][i >>> 8 & 255])
                + sBoxes[3][i & 255]);
    }
}
