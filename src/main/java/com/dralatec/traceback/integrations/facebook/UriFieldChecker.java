/*
 * Matches fields typed exactly as an android Uri whose value's text starts with a prefix that
 * decodeString builds from fixed arguments.
 */
package com.dralatec.traceback.integrations.facebook;

import android.net.Uri;

import com.dralatec.traceback.ObjectField;
import com.dralatec.traceback.ObjectFieldChecker;

final class UriFieldChecker implements ObjectFieldChecker {
    private AdEventTracker tracker;

    UriFieldChecker(AdEventTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public final boolean check(ObjectField objectField) {
        if (!objectField.getField().getType().equals(Uri.class)) {
            return false;
        }

        Uri uri = (Uri) objectField.getValue();
        // A null Uri gives false instead of throwing.
        if (uri != null && uri.toString().startsWith(decodeString(true, 232, 6, 7, "").intern())) {
            return true;
        }

        return false;
    }

    /**
     * Decodes an obfuscated string: shifts each character, optionally rotates the result
     * by the overflow count and optionally reverses it.
     */
    private static String decodeString(boolean reverse, int initialValue, int overflow, int length, String input)
    {
        char[] inputChars = input != null
                ? input.toCharArray() : null;
        char[] temp = new char[length];

        for (int i = 0; i<length; i++) {
            temp[i] = (char) (inputChars[i] + initialValue);
            // The net shift for each char is initialValue minus charOffset, wrapping modulo 65536;
            // the call above uses 232, a shift of 78.
            temp[i] -= charOffset;
        }

        if (overflow > 0) {
            char[] temp2 = new char[length];
            System.arraycopy(temp, 0, temp2, 0, length);
            // The two copies rotate left by overflow: with length 7 and overflow 6, the first six
            // chars move to positions 1 to 6 and the last moves to position 0.
            System.arraycopy(temp2, 0, temp, length - overflow, overflow);
            System.arraycopy(temp2, overflow, temp, 0, length - overflow);
        }

        // Reversal runs after the rotation, and the two steps do not give the same result in the
        // other order.
        if (reverse) {
            char[] temp3 = new char[length];
            for (int i = 0; i < length; i++) {
                temp3[i] = temp[length - i - 1];
            }
            temp = temp3;
        }

        return new String(temp);
    }

    private static int charOffset = 154;
}
