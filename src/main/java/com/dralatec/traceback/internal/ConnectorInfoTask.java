/*
 * Looks up a stored count for a tag and hands it to the main thread. safeRun decodes the tag from
 * the static char table, wraps it with MessageCenter.tagged for the loader, and asks the loader's
 * storage for countFor. It then posts a DeferredIndexTask carrying this task and that count
 * through BackgroundExecutor.runOnMainThread, so the count is read on the calling thread and used
 * on the main one. The two static counters are shared by every call of decodeString and safeRun,
 * and each call rewrites them.
 */
package com.dralatec.traceback.internal;

import com.dralatec.traceback.SafeRunnable;

final class ConnectorInfoTask extends SafeRunnable {
    /**
     * Package-visible and final, so code holding this task, such as the DeferredIndexTask it
     * posts, can reach the callback given at construction.
     */
    final MessageCenter.IndexCallback request;

    ConnectorInfoTask(MessageCenter center, MessageCenter.IndexCallback callback) {
        loader = center;
        request = callback;
    }

    // Opaque branch state shared by the string decoder and safeRun.
    private static int branchCounter = 0;
    private static int branchToggle = 1;
    private static char[] cipherTable = {106};
    private MessageCenter loader;

    // offsets holds start, count, shift and rotation; input marks the bits added after doubling.
    private static String decodeString(int[] offsets, String input, boolean reverse) {
        try {
            byte[] data = null;
            int step = branchCounter + 19;
            branchToggle = step % 128;
            if (input != null) {
                int nextStep = branchCounter + 71;
                branchToggle = nextStep % 128;
                if (nextStep % 2 == 0) {
                    data = input.getBytes("ISO-8859-1");
                    ((ConnectorInfoTask) null).superHashCode();
                } else {
                    data = input.getBytes("ISO-8859-1");
                }
            }

            // The four offsets are read in a fixed order; start plus count must not exceed the
            // table length, or the copy below throws.
            int position = 0;
            int start = offsets[0];
            int count = offsets[1];
            int shift = offsets[2];
            int rotation = offsets[3];
            char[] table = cipherTable;
            char[] temp = new char[count];
            System.arraycopy(table, start, temp, 0, count);

            char[] processed;
            if (data != null) {
                processed = new char[count];
                char prevChar = '\0';
                // Each output char is twice the table char, plus one when the matching input byte
                // is 1, minus the previous output char; for table chars 5 and 7 with bytes 1 and 0
                // this gives 11, then 14 - 11 = 3.
                for (int i = 0; i < count; i++) {
                    int loopStep = branchToggle + 27;
                    branchCounter = loopStep % 128;
                    // The input must supply at least count bytes.
                    if (data[i] == 1) {
                        processed[i] = (char) ((temp[i] << 1) + 1 - prevChar);
                        int bitStep = branchCounter + 47;
                        branchToggle = bitStep % 128;
                    } else {
                        processed[i] = (char) ((temp[i] << 1) - prevChar);
                    }
                    prevChar = processed[i];
                }
            } else {
                processed = temp;
            }

            // Left rotation by rotation places, which must not exceed count; with count 5 and
            // rotation 2, "abcde" becomes "cdeab".
            if (rotation > 0) {
                char[] copy = new char[count];
                System.arraycopy(processed, 0, copy, 0, count);
                int split = count - rotation;
                System.arraycopy(copy, 0, processed, split, rotation);
                System.arraycopy(copy, rotation, processed, 0, split);
            }

            char[] result;
            if (!reverse) {
                result = processed;
            } else {
                int reverseStep = branchToggle + 75;
                branchCounter = reverseStep % 128;
                result = new char[count];
                int i = 0;
                while (i < count) {
                    int loopStep = branchToggle + 87;
                    branchCounter = loopStep % 128;
                    if (loopStep % 2 != 0) {
                        result[i] = processed[count + i - 1];
                        i += 18;
                        continue;
                    }
                    result[i] = processed[count - i - 1];
                    i++;
                }
            }

            // The shift is subtracted from every char of the final array, after any rotation or
            // reversal.
            if (shift > 0) {
                for (; position < count; position++) {
                    int shiftStep = branchToggle + 79;
                    branchCounter = shiftStep % 128;
                    result[position] -= offsets[2];
                }
            }

            return new String(result);
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    @Override
    public final void safeRun() {
        // The count is computed here on the calling thread; only the resulting number is passed
        // on.
        int index = MessageCenter.getStorage(this.loader).countFor(MessageCenter.tagged(this.loader, decodeString(new int[]{}, "", false).intern()));
        BackgroundExecutor.runOnMainThread(new DeferredIndexTask(this, index));
        int step = branchToggle + 5;
        branchCounter = step % 128;
    }

    // Rethrows any throwable without wrapping it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private int superHashCode() {
        return super.hashCode();
    }
}
