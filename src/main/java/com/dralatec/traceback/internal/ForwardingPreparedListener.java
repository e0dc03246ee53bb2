/*
 * Fans a MediaPlayer prepared callback out to two listeners, the primary first and then the
 * secondary. A null primary is skipped. Any Exception from the secondary is caught and passed to
 * ErrorReporter.logError instead of being thrown, so the player's callback completes.
 */
package com.dralatec.traceback.internal;

import android.media.MediaPlayer;

/**
 * Forwards the prepared event to two listeners
 */
public final class ForwardingPreparedListener implements MediaPlayer.OnPreparedListener {
    /**
     * Initializing the forwarder
     * @param primaryDelegate the primary listener
     * @param secondaryDelegate the secondary listener
     */
    public ForwardingPreparedListener(MediaPlayer.OnPreparedListener primaryDelegate, MediaPlayer.OnPreparedListener secondaryDelegate) {
        primaryListener = primaryDelegate;
        secondaryListener = secondaryDelegate;
    }

    @Override
    public final void onPrepared(MediaPlayer mediaPlayer) {
        int step = flowCounter + 17;
        flowSeed = step % 128;
        int parity = step % 2;
        // The null check makes the primary optional, but exceptions it throws are not caught here
        // and reach the caller.
        if(primaryListener !=null){
          int next = flowCounter + 81;
          flowSeed = next % 128;
          int nextParity = next % 2;
          primaryListener.onPrepared(mediaPlayer);
        }
        
        try {
            secondaryListener.onPrepared(mediaPlayer);
        } catch (Exception e) {
            ErrorReporter.logError(decode("").intern(), decode("").intern(), e, false);
        }
    }
    
    // xor decoding keyed by the first char
    private static String decode(String source){
      Object chars = source;
      if (source != null) {
        int step = flowCounter + 61;
        flowSeed = step % 128;
        int parity = step % 2;
        chars = source.toCharArray();
      }
      char[] input = (char[]) chars;
      // The first char is the key and is not copied, so the result is one char shorter than the
      // input.
      char key = input[0];
      char[] output = new char[input.length - 1];
      for(int index = 1; index < input.length; index++){
            // Char i is XORed with i times the key and with xorKey; the cast to char keeps only
            // the low 16 bits of that long result.
            output[index - 1] = (char) (int) (input[index] ^ index * key ^ xorKey);
            int next = flowSeed + 43;
            flowCounter = next % 128;
      }
      
      return new String(output);
    }
   private static int flowCounter;
   private static int flowSeed = 1;
   private static long xorKey = -538008491463030498L;
   
    private MediaPlayer.OnPreparedListener primaryListener;
    private MediaPlayer.OnPreparedListener secondaryListener;
}
