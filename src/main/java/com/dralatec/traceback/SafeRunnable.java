/*
 * Base for work the SDK runs without letting failures escape. Subclasses put their work in
 * safeRun; run calls it, catches every Throwable and passes it to onThrowableCaught, whose default
 * reports and logs it. Two static counters shared by all instances are stepped modulo 128 on each
 * call and choose between paths. Anything onThrowableCaught throws is swallowed, so run returns
 * normally either way.
 */
package com.dralatec.traceback;

import com.dralatec.traceback.internal.ErrorReporter;
import com.dralatec.traceback.internal.XteaCipher;

public abstract class SafeRunnable implements Runnable
{
    // Rolling counters that pick the branch taken in each call.
    private static int branchState;
    private static int branchSeed = 1;

    public abstract void safeRun() throws Exception;

    @Override
    public final void run() {
        // The next value is the state plus 9, kept in 0 to 127 by the modulo; state 0 gives 9,
        // which is odd, so the first branch runs.
        final int next = branchState + 9;
        branchSeed = next % 128;
        try {
            if (next % 2 != 0) {
                this.safeRun();
            } else {
                this.safeRun();
                ((SafeRunnable) null).superHashCode();
            }
        }
        catch (Throwable t) {
            // A throwable from the handler is dropped here, so run never throws to its caller.
            try {
                this.onThrowableCaught(t);
            }
            catch (Throwable ignored) {}
            // Returning here skips the counter step below, so the state advances only after a call
            // that completed.
            return;
        }
        final int after = branchSeed + 33;
        branchState = after % 128;
    }

    public void onThrowableCaught(final Throwable t) {
        // Reports to ErrorReporter with this runnable's class name in both messages, then writes
        // two error log lines, the second with the stack trace.
        ErrorReporter.logErrorWithMessage(decodeString(new int[]{}, 21).intern(), decodeString(new int[]{}, 15).intern() + this.getClass().getName(), decodeString(new int[]{}, 6).intern() + this.getClass().getName() + decodeString(new int[]{}, 1).intern(), t);
        LogUtils.LogError(decodeString(new int[]{}, 21).intern(), decodeString(new int[]{}, 15).intern() + this.getClass().getName());
        LogUtils.LogError(decodeString(new int[]{}, 21).intern(), decodeString(new int[]{}, 8).intern(), t);
        final int next = branchState + 39;
        branchSeed = next % 128;
        if (next % 2 == 0) {
            final int quotient = 92 / 0;
        }
    }

    // Decodes a string stored as pairs of ints, two chars per int.
    private static String decodeString(final int[] array, final int n) {
        // Each pair of ints becomes four chars, the high and low 16 bits of each int. The four
        // chars go through XteaCipher.transformBlock as one block, and the first n chars of the
        // output form the result.
        final int next = branchState + 51;
        branchSeed = next % 128;
        final char[] block = new char[4];
        final char[] chars = new char[array.length << 1];
        // Cloning leaves the shared static table unchanged even if transformBlock writes into the
        // key array.
        final int[] key = table.clone();
        for (int i = 0; i < array.length; i += 2) {
            final int step = branchSeed + 5;
            branchState = step % 128;
            block[0] = (char)(array[i] >> 16);
            block[1] = (char)array[i];
            final int second = i + 1;
            block[2] = (char)(array[second] >> 16);
            block[3] = (char)array[second];
            XteaCipher.transformBlock(block, key, false);
            final int offset = i << 1;
            chars[offset] = block[0];
            chars[offset + 1] = block[1];
            chars[offset + 2] = block[2];
            chars[offset + 3] = block[3];
        }
        return new String(chars, 0, n);
    }

    /**
     * Calls Object.hashCode directly, bypassing any hashCode override in a subclass.
     */
    private int superHashCode() {
        return super.hashCode();
    }

    private static int[] table = {};
}
