/*
 * Reports an interstitial click through InterstitialAdIntegration.reportClick, passing the
 * destination URL from the owner's stored ad data. The URL is null when there is no ad data or it
 * has no destination key. Unlike the broadcast click path, no check is made here for an earlier
 * reported click.
 */
package com.dralatec.traceback.integrations.facebook;

import com.dralatec.traceback.CallbackSafeRunnable;

final class DestinationUrlRunnable extends CallbackSafeRunnable {

    /**
     * The four parts of the key that CharTeaCipher.decryptChars applies to each pair of
     * characters.
     */
    private static char keyFirst = 0xfe9e; private static char keySecond = 0x8bcc; private static char keyThird = 0xa4fe; private static char keyFourth = 0x5b;

    private InterstitialAdIntegration.ListenerHolder listenerHolder;

    DestinationUrlRunnable(InterstitialAdIntegration.ListenerHolder listenerHolder) {

        this.listenerHolder = listenerHolder;
    }

    // Decodes an obfuscated string two chars at a time; the first decoded char holds the length.
    private static String decrypt(String input) {

        char[] in = input != null ? input.toCharArray() : null;

        char[] res = new char[in.length];
        char[] pair = new char[2];
        // The input is processed two characters at a time, so its length must be even, or in[i +
        // 1] runs past the end.
        for (int i = 0; i < in.length; i += 2) {
            pair[0] = in[i];
            pair[1] = in[i + 1];
            CharTeaCipher.decryptChars(pair, keyFirst, keySecond, keyThird, keyFourth);
            res[i] = pair[0];
            res[i + 1] = pair[1];
        }
        // The first decoded character holds the result length, and the text starts just after it.
        return new String(res, 1, res[0]);
    }

    @Override
    public void safeRun() {

        // Passing null as the default to optString makes a missing key give a null URL instead of
        // an empty string.
        String destinationUrl = InterstitialAdIntegration.getAdData(listenerHolder.owner) != null ?
                InterstitialAdIntegration.getAdData(listenerHolder.owner).optString(listenerHolder.owner.EVENT_KEY_DESTINATION_URL, null)
                : null;

        InterstitialAdIntegration.reportClick(
                listenerHolder.owner,
                InterstitialAdIntegration.copyAdData(listenerHolder.owner),
                InterstitialAdIntegration.getAdType(listenerHolder.owner),
                InterstitialAdIntegration.getPlacementId(listenerHolder.owner),
                destinationUrl,
                decrypt("").intern());
    }
}
