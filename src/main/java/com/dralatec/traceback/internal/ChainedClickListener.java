package com.dralatec.traceback.internal;

import android.view.View;

/**
 * Chains an existing {@link View.OnClickListener} with a secondary one so both
 * are triggered when the view is clicked. Exceptions thrown by the primary
 * listener are reported and do not stop the secondary one.
 */
public final class ChainedClickListener implements View.OnClickListener {
    private static long cipherKey = -3788161541364054891L;
    private static int cipherSalt;
    private static char cipherChar;
    private View.OnClickListener secondary;
    private View.OnClickListener primary;

    public ChainedClickListener(View.OnClickListener secondary, View.OnClickListener primary) {
        this.secondary = secondary;
        this.primary = primary;
    }

    // Decodes an obfuscated string from its seed, mask and data parts.
    private static String decode(char key, int shift, String seed, String mask, String data) {
        char[] dataChars = data != null ? data.toCharArray() : null;
        char[] maskChars = mask != null ? mask.toCharArray() : null;
        char[] seedChars = seed != null ? seed.toCharArray() : null;
        char[] state = seedChars.clone();
        char[] counter = maskChars.clone();
        state[0] = (char) (key ^ state[0]);
        counter[2] += (char) shift;
        int length = dataChars.length;
        char[] result = new char[length];
        for (int i = 0; i < length; i++) {
            CharPairMixer.mixChars(state, counter, i);
            result[i] = (char) (dataChars[i] ^ state[(i + 3) % 4] ^ cipherKey ^ cipherSalt ^ cipherChar);
        }
        return new String(result);
    }

    @Override
    public final void onClick(View view) {
        try {
            primary.onClick(view);
        } catch (Exception e) {
            ErrorReporter.logError(decode('\uf13d', -1604402473, "", "", "").intern(), decode('\u1971', 0, "", "", "").intern(), e, false);
        }

        if (secondary == null) {
            return;
        }

        secondary.onClick(view);
    }
}
