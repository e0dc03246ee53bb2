/*
 * Passes each layout change of a view to PendingTask.handleView for the stored task and ignores
 * the old and new bounds. Any Throwable from the handler is caught and reported through
 * ErrorReporter, so it does not reach the layout pass. decode produces the logged texts by
 * deciphering its input two chars at a time with BlockCipher and four static keys.
 */
package com.dralatec.traceback.internal;

import android.view.View;

final class ViewLayoutListener implements View.OnLayoutChangeListener {

    /**
     * Initialize the listener
     * @param pendingTask the task that handles the view
     */
    ViewLayoutListener(PendingTask pendingTask) {
        tracker = pendingTask;
    }

    /**
     * Hands the laid out view to the pending task
     */
    @Override
    public final void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        int step = flowSeed + 71;
        flowCounter = step % 128;
        int parity = step % 2;

        try {
            // Catching Throwable rather than Exception also keeps Errors raised by the handler
            // from reaching the view system.
            PendingTask.handleView(this.tracker, view);
        } catch (Throwable error) {
            ErrorReporter.logError(decode("").intern(), decode("").intern(), error, false);
            return;
        }
        
        int next = flowCounter + 25;
        flowSeed = next % 128;
        if (next % 2 != 0) {
            return;
        }
        ((ViewLayoutListener) null).superHashCode();
    }
    
    // pairwise block decoding; the first decoded char holds the length
    private static String decode(String source){
       Object chars = source;
       int step = flowSeed + 93;
       flowCounter = step % 128;
       if (step % 2 != 0) {
         int trap = ((Object[]) null).length;
       }
       if (source != null) {
         chars = source.toCharArray();
         int next = flowSeed + 77;
         flowCounter = next % 128;
         int parity = next % 2;
       }
       char[] input = (char[]) chars;
       char[] output = new char[input.length];
       char[] pair = new char[2];
       
       // Each step reads index + 1, so the input length must be even. Each two-char block is
       // decrypted in place in pair and then copied out.
       for (int index = 0; index < input.length; index += 2) {
         int next = flowSeed + 9;
         flowCounter = next % 128;
         int parity = next % 2;
         pair[0] = input[index];
         int nextIndex = index + 1;
         pair[1] = input[nextIndex];
       
         BlockCipher.decrypt(pair, firstKey, secondKey, thirdKey, fourthKey);
         output[index] = pair[0];
         output[nextIndex] = pair[1];
       }
      
       // The first decrypted char is a length prefix. If it decrypts to 5, the result is output
       // chars 1 to 5, and any chars after them are dropped.
       char count = output[0];
       return new String(output, 1, count);
    }
    
    private static int flowSeed = 1;
    private static int flowCounter;
    private static char firstKey = '\uab0d';
    private static char secondKey = '\u2d76';
    private static char thirdKey = '\uab19';
    private static char fourthKey = '\u3bf8';
    
    // task that handles the laid out view
    private PendingTask tracker;

    private int superHashCode() {
        return super.hashCode();
    }
}
