/*
 * Performs the same Feistel block step as BlowfishBlock, but the caller supplies the round count,
 * S-boxes and result array. The last two entries of keys whiten the output, so keys needs at least
 * rounds + 2 entries. With 18 keys and 16 rounds this matches BlowfishBlock. For decryption, keys
 * is reversed during the call and then restored.
 */
package com.dralatec.traceback.integrations.facebook;

public final class BlowfishRounds  {

    @SuppressWarnings("AccessingNonPublicFieldOfAnotherObject")
    private static void reverseArray(int[] array) {

        for (int i = 0; (array.length / 2) > i; i=i+1) {

            int tmpInt = array[i];
            array[i] = array[(array.length - i) - 1];
            array[(array.length - i) - 1] = tmpInt;
        }
    }

    @SuppressWarnings("AccessingNonPublicFieldOfAnotherObject")
    public static void processBlock(int i, int j, boolean encrypting, int rounds, int[] keys, int[][] sBoxes, int[] result) {

        if (!encrypting) {
            reverseArray(keys);
        }

        for (int k = 0; rounds > k; k=k+1) {
            int l = i ^ keys[k];
            i = j ^ ((sBoxes[0][l >>> 24] + sBoxes[1][0xFF & (l >>> 16)] ^ sBoxes[2][0xFF & (l >>> 8)]) + sBoxes[3][l & 0xFF]);
            j = l;
        }

        i = i ^ keys[keys.length - 2];

        int tmp = j ^ keys[keys.length - 1];
        j = i;
        i = tmp;

        if (!encrypting) {
            reverseArray(keys);
        }

        result[0] = i;
        result[1] = j;
    }
}
