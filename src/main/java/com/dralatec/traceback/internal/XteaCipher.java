package com.dralatec.traceback.internal;

public final class XteaCipher {
    /**
     * Encrypts or decrypts a single block, as specified by the encrypt
     * parameter, using the given subkeys
     *
     * @param data 64 bits of data as four chars, transformed in place
     * @param k  the 18 round subkeys
     * @param encrypt if true, encrypt the data, otherwise decrypt
     * @return the transformed block as two ints
     */
    public static int[] transformBlock(char[] data, int[] k, boolean encrypt) {

        int y = data[0] << 16;
        y += data[1];
        int z = data[2] << 16;
        z += data[3];

        if (!encrypt) {
            XteaCipher.reverseKeys(k);
        }

        /* Do 16 iterations */
        for (int i = 0; i < 16; i++) {
            int   zz  = y ^ k[i];
            y = z ^ XteaCipher.roundFunction(zz);
            z = zz;
        }

        // mix in the last two subkeys
        y ^= k[16];
        z ^= k[17];

        // y <-> z
        int[] result = {z,y};

        data[0] = (char) (z >> 16 & 0xffff);
        data[1] = (char) (z & 0xffff);
        data[2] = (char) (y >> 16 & 0xffff);
        data[3] = (char) (y & 0xffff);

        if (!encrypt) {
            XteaCipher.reverseKeys(k);
        }

        return  result;
    }

    /* reverses the subkey order, used for the decryption case */
   private static void reverseKeys(int[] key) {
       for(int j ,i =0; i < key.length/2;i++){
         j = key[i];
         key[i] = key[key.length-i-1];
         key[key.length -i -1] =j;
       }
   }
   
   private static int roundFunction(int value){
      int[][] boxes = CryptoTables.tables.boxes;
      int f1 = boxes[0][value >>> 24];
      int f2 = f1 + boxes[1][value >>> 16 & 0xff];
      f1 = f2 ^ boxes[2][value >>> 8 & 0xff];
      return f1 + boxes[3][value & 0xff];
   } 
}
