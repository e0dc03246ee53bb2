/*
 * Forwards a media player's completion event to two listeners in turn. The wrapped listener runs
 * first, and any exception it throws is caught and passed to ErrorReporter. The primary listener
 * runs next, but only if one was given. A private string routine supplies the texts for the error
 * report.
 */
package com.dralatec.traceback.internal;

import android.media.MediaPlayer;

public final class CompletionListenerWrapper implements MediaPlayer.OnCompletionListener {
    /**
     * Shared by every decode. It is passed to StringCipher.shuffleChars and is also multiplied
     * into each character's XOR mask.
     */
    private static long seed = -1184347333544788020L;
    private static int counterA = 0;
    private static int counterB = 1;

    private MediaPlayer.OnCompletionListener wrappedListener;
    private MediaPlayer.OnCompletionListener primaryListener;

    public CompletionListenerWrapper(MediaPlayer.OnCompletionListener primary, MediaPlayer.OnCompletionListener wrapped) {
        this.primaryListener = primary;
        this.wrappedListener = wrapped;
    }

    // Decodes an obfuscated string; the first four decoded chars act as the key and are dropped.
    private static String decodeString(String input) {
        char[] encodedChars = null;
        if ((input != null ? 25 : 74) != 74) {
            counterB = (counterA + 15) % 128;
            encodedChars = input.toCharArray();
        }

        char[] shuffled = StringCipher.shuffleChars(seed, encodedChars);
        // Each character from index 4 on is XORed with key char i % 4 and with (i - 4) * seed, and
        // the cast keeps the low 16 bits. Index 4 therefore gets a zero seed term, and only the
        // key char changes it.
        for (int i = 4; (i < shuffled.length ? 0 : 1) == 0; i++) {
            counterA = (counterB + 103) % 128;
            shuffled[i] = (char) (shuffled[i] ^ shuffled[i % 4] ^ (i - 4) * seed);
        }
        return new String(shuffled, 4, shuffled.length - 4);
    }

    @Override
    public final void onCompletion(MediaPlayer mediaPlayer) {
        // Catching here means a failing wrapped listener cannot stop the primary listener below
        // from being called.
        try {
            this.wrappedListener.onCompletion(mediaPlayer);
            counterA = (counterB + 97) % 128;
        } catch (Exception ex) {
            ErrorReporter.logError(
                    decodeString("").intern(),
                    decodeString("").intern(),
                    ex,
                    false
            );
        }
        // skip is true exactly when primaryListener is non-null. The next condition reduces to
        // skip alone, so the primary call runs only in that case.
        boolean skip = (this.primaryListener == null ? 12 : 0) != 12;
        if (((!skip ? 1 : 0) != 0 ? false : true) && skip) {
            counterB = (counterA + 33) % 128;
            this.primaryListener.onCompletion(mediaPlayer);
        }
    }
}
