/*
 * Fans a View touch event out to two listeners. The secondary is called first and its result is
 * ignored; then the primary's result is returned, or false when there is no primary. Exceptions
 * from the secondary are caught and logged through ErrorReporter, so the primary still receives
 * the event. A private static decode builds the logged tag and message from a seed char, an
 * offset, and state, key and data texts.
 */
package com.dralatec.traceback.internal;

import android.view.MotionEvent;
import android.view.View;

public final class ForwardingTouchListener implements View.OnTouchListener {
    /**
     * Initialize the listeners
     * @param primaryDelegate listener whose result is returned
     * @param secondaryDelegate listener notified first
     */
    public ForwardingTouchListener(View.OnTouchListener primaryDelegate, View.OnTouchListener secondaryDelegate) {
        primaryListener = primaryDelegate;
        secondaryListener = secondaryDelegate;
    }

    /**
     * Forward the event to both listeners, and return the value from the primary
     * @param view
     * @param event
     * @return the primary delegate's result, or false if there is none
     */
    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        int step = flowCounter + 33;
        flowSeed = step % 128;
        boolean odd = step % 2 != 0;

        try {
            // Its boolean result is discarded, so only the primary decides whether the event is
            // consumed.
            secondaryListener.onTouch(view, event);
            if (!odd) {
                int trap = 9 / 0;
            }
        } catch (Exception e) {
            ErrorReporter.logError(decode('\ufc63', 628834091, "", "", "").intern(),
                    decode('\u9207', 0, "", "", "").intern(), e, false);
        }

        // Returning false when no primary is set leaves the event unconsumed, so the view carries
        // on with its own touch handling.
        if(primaryListener != null){
          int next = flowSeed + 89;
          flowCounter = next % 128;
          int parity = next % 2;
          return primaryListener.onTouch(view, event);
        }else {
          int next = flowCounter + 83;
          flowSeed = next % 128;
          if (next % 2 == 0) {
            ((ForwardingTouchListener) null).superHashCode();
          }
          return false;
        }
    }
    
    // stream decoding driven by a four-char state
    private static String decode(char seed, int offset, String stateText, String keyText, String dataText){
        Object data = dataText;
        Object key = keyText;
        Object state = stateText;
        int step = flowSeed + 107;
        flowCounter = step % 128;
        if (step % 2 != 0) {
            ((ForwardingTouchListener) null).superHashCode();
            if (dataText != null) {
                data = dataText.toCharArray();
            }
        } else if (dataText != null) {
            data = dataText.toCharArray();
        }
        char[] dataChars = (char[]) data;
        char[] keyChars = (char[]) (keyText != null ? keyText.toCharArray() : key);
        int index = 0;
        if (stateText != null) {
            int next = flowCounter + 119;
            flowSeed = next % 128;
            state = stateText.toCharArray();
            if (next % 2 == 0) {
                int trap = ((Object[]) null).length;
            }
        }
        // Changes are made on clones, so they stay local to this call. The seed is XORed into
        // state char 0 and the offset is added to key char 2 before any output is produced.
        char[] stateCopy = ((char[]) state).clone();
        char[] keyCopy = keyChars.clone();
        stateCopy[0] = (char) (seed ^ stateCopy[0]);
        keyCopy[2] += (char) offset;
        int length = dataChars.length;
        char[] output = new char[length];
        while (index < length) {
            // CharPairMixer.mixChars advances the four-char state for each index. The output char
            // is the data char XORed with state slot (index + 3) % 4 and the static keys, then cut
            // to 16 bits; index 0 uses slot 3 and index 1 uses slot 0.
            CharPairMixer.mixChars(stateCopy, keyCopy, index);
            output[index] = (char) (int) (dataChars[index] ^ stateCopy[(index + 3) % 4] ^ longKey ^ intKey ^ charKey);
            index++;
            int next = flowCounter + 9;
            flowSeed = next % 128;
            int parity = next % 2;
        }
       return new String(output);
    }
    
    private static long longKey;
    private static int intKey;
    private static char charKey = '\uf988';
    private static int flowCounter;
    private static int flowSeed = 1;
 
     // primary listener
    private View.OnTouchListener primaryListener;

    // secondary listener
    private View.OnTouchListener secondaryListener;

    private int superHashCode() {
        return super.hashCode();
    }
}
