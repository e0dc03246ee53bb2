/*
 * Shows an error dialog built from the stored context and message. safeRun creates an AlertDialog
 * with a decoded title, the given message, and a single neutral button whose DismissClickListener
 * receives this task. The static counters are rewritten by decodeString and safeRun.
 */
package com.dralatec.traceback.internal;

import android.app.AlertDialog;
import android.content.Context;

import com.dralatec.traceback.SafeRunnable;

final class ErrorDialogTask extends SafeRunnable {
    private Context context;
    private String message;

    ErrorDialogTask(Context context, String message) {
        this.context = context;
        this.message = message;
    }

    private static int charOffset = 24;
    // Opaque branch state shared by the string decoder and safeRun.
    private static int branchCounter = 0;
    private static int branchToggle = 1;

    // Shifts each char, then optionally rotates and reverses the result.
    private static String decodeString(int length, int rotation, int shift, boolean reverse, String encoded) {
        char[] source = encoded != null ? encoded.toCharArray() : null;
        char[] shifted = new char[length];
        for (int i = 0; i < length; i++) {
            shifted[i] = (char) (source[i] + shift);
            shifted[i] -= charOffset;
        }

        // Left rotation: with length 4 and rotation 1, "abcd" becomes "bcda".
        if (rotation > 0) {
            char[] copy = new char[length];
            System.arraycopy(shifted, 0, copy, 0, length);
            int split = length - rotation;
            System.arraycopy(copy, 0, shifted, split, rotation);
            System.arraycopy(copy, rotation, shifted, 0, split);
        }

        char[] result;
        if (reverse) {
            int step = branchToggle + 75;
            branchCounter = step % 128;
            result = new char[length];
            int i = 0;
            while (i < length) {
                int loopStep = branchCounter + 87;
                branchToggle = loopStep % 128;
                if (loopStep % 2 == 0) {
                    result[i] = shifted[(length << i) * 0];
                    i += 122;
                    continue;
                }
                result[i] = shifted[length - i - 1];
                i++;
            }
        } else {
            result = shifted;
        }
        return new String(result);
    }

    @Override
    public final void safeRun() {
        AlertDialog alertDialog = (new AlertDialog.Builder(this.context)).create();
        alertDialog.setTitle((decodeString(14, 1, 112, false, "")).intern());
        alertDialog.setMessage(this.message);
        // -3 is DialogInterface.BUTTON_NEUTRAL.
        alertDialog.setButton(-3, (decodeString(2, 2, 101, false, "")).intern(), new DismissClickListener(this));
        alertDialog.show();
        int step = branchToggle + 49;
        branchCounter = step % 128;
    }
}
