/*
 * Stores a session event as JSON in the message center's storage, then runs an optional follow-up
 * on the main thread. The store step happens only while the storage's count for a tagged name does
 * not exceed MessageCenter.getTimeout. If the derived key is empty, an error is logged and the
 * method returns without the follow-up. The private decode builds log texts by shifting, rotating
 * and optionally reversing chars.
 */
package com.dralatec.traceback.internal;

import android.text.TextUtils;

import com.dralatec.traceback.LogUtils;
import com.dralatec.traceback.SafeRunnable;

import org.json.JSONException;

final class SendEventTask extends SafeRunnable {

    SendEventTask(MessageCenter dispatcher, SessionEvent session, Runnable target) {
        this.dispatcher = dispatcher;
        this.session = session;
        this.target = target;
    }

    @Override
    public final void safeRun() {
        // The check is inclusive: if getTimeout gives 10, a count of 10 still stores, while 11
        // skips straight to the follow-up.
        if (MessageCenter.getStorage(dispatcher)
                      .countFor(MessageCenter.tagged(dispatcher, decode(1, 1, 241, true, "").intern()))
                      <= MessageCenter.getTimeout(dispatcher))
           {
            String key = MessageCenter.taggedEntry(dispatcher, this.session);
            
            // TextUtils.isEmpty treats null and the empty string alike. Either one stops the
            // method before serializing, and the follow-up target is not run.
            if (TextUtils.isEmpty(key)) {
                int step = flowCounter + 101;
                flowSeed = step % 128;
                String name;
                String message;
                if (step % 2 == 0) {
                    name = dispatcher.name;
                    message = decode(120, 70, 25073, false, "");
                } else {
                    name = dispatcher.name;
                    message = decode(45, 41, 288, true, "");
                }
                LogUtils.LogError(name, message.intern());
                return;
            }
            String eventJson;
            try {
                eventJson = session.toJson().toString();
            } catch (JSONException e) {
                // A serialization failure only prints the stack trace and returns, which also
                // skips the follow-up.
                e.printStackTrace();
                return;
            }
            int step = flowCounter + 87;
            flowSeed = step % 128;
            int parity = step % 2;
            LogUtils.LogDebug(dispatcher.name, decode(15, 3, 292, true, "").intern(), eventJson);
           
            // The JSON text is saved under the key from taggedEntry, the same call
            // DispatchEventTask uses to find the entry it removes.
            MessageCenter.getStorage(dispatcher).save(key, eventJson);
       }
        Runnable target = this.target;
        // The follow-up is reached both after a save and when the count check fails.
        if(target != null){
         BackgroundExecutor.runOnMainThread(target);
        }
        
        int step = flowCounter + 75;
        flowSeed = step % 128;
        int parity = step % 2;
    }
    
   private static int flowSeed = 1;
   private static int flowCounter;
   
   // owning message center
    private MessageCenter dispatcher;
    private static int charOffset = 199;
    // event to send
    private SessionEvent session;

    // task to run after sending
    private Runnable target;

    // shift, rotate and optionally reverse the characters
    private static String decode(int length, int rotation, int shift, boolean reverse, String source){
        Object chars = source;
        if (source != null) {
            chars = source.toCharArray();
            int step = flowSeed + 1;
            flowCounter = step % 128;
            int parity = step % 2;
        }
        char[] input = (char[]) chars;
        char[] shifted = new char[length];
        int outIndex = 0;
        // Each char is raised by shift and then lowered by charOffset (199). A shift of 241
        // therefore nets +42 per char, wrapping within 16 bits.
        for (int index = 0; index < length; index++) {
            shifted[index] = (char) (input[index] + shift);
            shifted[index] -= charOffset;
        }
        // Rotates left by rotation places: with length 5 and rotation 2, abcde becomes cdeab.
        // Rotation must not exceed length, or the array copies throw.
        if (rotation > 0) {
            int step = flowCounter + 123;
            flowSeed = step % 128;
            int parity = step % 2;
            char[] copy = new char[length];
            System.arraycopy(shifted, 0, copy, 0, length);
            int tail = length - rotation;
            System.arraycopy(copy, 0, shifted, tail, rotation);
            System.arraycopy(copy, rotation, shifted, 0, tail);
        }
        char[] output;
        if (reverse) {
            int step = flowCounter + 117;
            flowSeed = step % 128;
            int parity = step % 2;
            output = new char[length];
            while (outIndex < length) {
                int next = flowCounter + 45;
                flowSeed = next % 128;
                if (next % 2 == 0) {
                    output[outIndex] = shifted[length >> outIndex >>> 1];
                    outIndex += 23;
                    continue;
                }
                // Reversal writes the last shifted char into the first output slot.
                output[outIndex] = shifted[length - outIndex - 1];
                outIndex++;
            }
        } else {
            output = shifted;
        }
        return new String(output);
    }
    

}
