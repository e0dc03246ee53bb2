/*
 * Checks reflected fields: it accepts a non-null String field whose value contains one decoded
 * string or starts with either of two others. The private urlDecode turns int pairs into text by
 * running each pair through BlowfishBlock with this class's key schedule.
 */
package com.dralatec.traceback.integrations.facebook;

import com.dralatec.traceback.ObjectField;
import com.dralatec.traceback.ObjectFieldChecker;

final class ContainsFieldChecker implements ObjectFieldChecker {
    private static int controlSeed;
    private static int controlState = 1;
    private static int[] keySchedule = {};
    @SuppressWarnings("UnusedDeclaration")
	private InterstitialAdIntegration owner;

    ContainsFieldChecker(InterstitialAdIntegration owner) {
        this.owner = owner;
    }

    @SuppressWarnings("MagicNumber")
    private static String urlDecode(int[] data, int limit) {
        int seed = controlSeed + 99;
        controlState = seed % 128;
        char[] TEMP = new char[4];
        char[] result = new char[data.length << 1];

        // decryptBlock reverses the schedule for the length of each call. Working on a clone keeps
        // the shared static array out of that.
        int[] ki = keySchedule.clone();

        // Each pair of ints becomes one four-char block, so data must have an even length. For
        // example, four ints give eight chars.
        for (int i = 0; i < data.length; i += 2) {
            TEMP[0] = (char) (data[i] >> 16);
            TEMP[1] = (char) data[i];
            TEMP[2] = (char) (data[i + 1] >> 16);
            TEMP[3] = (char) data[i + 1];
            BlowfishBlock.decryptBlock(TEMP, ki, false);
            int di = i << 1;
            result[di] = TEMP[0];
            result[di + 1] = TEMP[1];
            result[di + 2] = TEMP[2];
            result[di + 3] = TEMP[3];
            seed = controlState + 65;
            controlSeed = seed % 128;
        }

        // Only the first limit chars are kept, so limit must not exceed twice the length of data.
        // For example, eight decoded chars with limit 5 return the first five.
        return new String(result, 0, limit);
    }

    @Override
    public boolean check(ObjectField field) {
        // Fields of any other declared type, and String fields holding null, fall through to
        // false.
        if (field.getField().getType().equals(String.class) && field.getValue() != null) {
            String fieldValue = (String) field.getValue();

            if (fieldValue.contains(urlDecode(new int[]{}, 5).intern())) {
                return true;
            }

            int seed = controlState + 95;
            controlSeed = seed % 128;
            if (fieldValue.startsWith(urlDecode(new int[]{}, 13).intern())) {
                return true;
            }

            seed = controlSeed + 119;
            controlState = seed % 128;
            if (fieldValue.startsWith(urlDecode(new int[]{}, 17).intern())) {
                return true;
            }
        }

        int seed = controlSeed + 33;
        controlState = seed % 128;
        return false;
    }
}
