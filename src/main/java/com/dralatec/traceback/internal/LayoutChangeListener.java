package com.dralatec.traceback.internal;

import android.view.View;
import android.view.ViewGroup;

/**
 * Reacts to layout changes by asking the owning manager to attach an overlay to the stored view
 * group, passing this listener along; the change coordinates are ignored. Any throwable raised
 * inside the try is caught and logged through ErrorReporter with two strings from decodeString.
 * decodeString rebuilds text from a static char table using a four-value spec and an optional
 * mask, then rotates, optionally reverses, and shifts the characters.
 */
final class LayoutChangeListener implements View.OnLayoutChangeListener
{
    // Rolling counters that pick the branch taken in each call.
    private static int branchState;
    private static int branchSeed = 1;
    private static char[] table = {};
    private LayoutListenerManager owner;
    private ViewGroup group;

    LayoutChangeListener(final LayoutListenerManager owner, final ViewGroup group) {
        this.owner = owner;
        this.group = group;
    }

    @Override
    public final void onLayoutChange(final View view, final int left, final int top, final int right, final int bottom, final int oldLeft, final int oldTop, final int oldRight, final int oldBottom) {
        // The counter parity only picks one of two paths, and both call attachOverlay with the
        // same arguments first.
        final int next = branchState + 91;
        branchSeed = next % 128;
        try {
            if (next % 2 != 0) {
                LayoutListenerManager.attachOverlay(this.owner, this.group, this);
                return;
            }
            LayoutListenerManager.attachOverlay(this.owner, this.group, this);
            final int length = ((Object[]) null).length;
            return;
        }
        catch (Throwable t) {
            ErrorReporter.logError(decodeString(new int[]{}, null, true).intern(), decodeString(new int[]{}, "", true).intern(), t, false);
        }
    }

    // Decodes a string stored in the shared character table.
    private static String decodeString(final int[] spec, final String mask, final boolean reverse) {
        try {
            // A non-null mask becomes its ISO-8859-1 bytes, one byte per char, so maskBytes[i]
            // lines up with character i.
            Object maskData = mask;
            final int next = branchSeed + 83;
            branchState = next % 128;
            if (next % 2 == 0) {
                if (mask != null) {
                    maskData = mask.getBytes("ISO-8859-1");
                }
            } else {
                ((LayoutChangeListener) null).superHashCode();
                if (mask != null) {
                    maskData = mask.getBytes("ISO-8859-1");
                }
            }
            final byte[] maskBytes = (byte[]) maskData;
            // Spec layout: [0] start offset into the table, [1] char count, [2] amount subtracted
            // per char, [3] rotation, which one branch below also adds.
            final int offset = spec[0];
            final int length = spec[1];
            final int subtract = spec[2];
            final int rotation = spec[3];
            final char[] source = new char[length];
            System.arraycopy(table, offset, source, 0, length);
            char[] decoded;
            if (maskBytes != null) {
                decoded = new char[length];
                char previous = '\0';
                for (int i = 0; i < length; ++i) {
                    // Mask byte 1 picks one of two parity-dependent rules, while any other byte
                    // doubles the source char. Every rule subtracts the previous decoded char,
                    // chaining the output; for example, source 10, previous 4 and mask 0 give 16.
                    if (maskBytes[i] == 1) {
                        final int step = branchSeed + 27;
                        branchState = step % 128;
                        if (step % 2 == 0) {
                            decoded[i] = (char)((source[i] << 1) + 1 - previous);
                        } else {
                            decoded[i] = (char)((source[i] * 1 >> 0) - previous);
                        }
                        final int after = branchState + 13;
                        branchSeed = after % 128;
                    } else {
                        decoded[i] = (char)((source[i] << 1) - previous);
                    }
                    previous = decoded[i];
                }
            }
            else {
                decoded = source;
            }
            // Rotates left by rotation places: with length 5 and rotation 2, abcde becomes cdeab.
            if (rotation > 0) {
                final char[] copy = new char[length];
                System.arraycopy(decoded, 0, copy, 0, length);
                final int split = length - rotation;
                System.arraycopy(copy, 0, decoded, split, rotation);
                System.arraycopy(copy, rotation, decoded, 0, split);
            }
            char[] result;
            // Reverses the order, so cdeab becomes baedc.
            if (reverse) {
                result = new char[length];
                for (int j = 0; j < length; ++j) {
                    result[j] = decoded[length - j - 1];
                }
            } else {
                result = decoded;
            }
            // Runs only when spec[2] is positive. By counter parity, each step either subtracts
            // spec[2] and advances one char, or adds spec[3] and jumps 60 chars ahead.
            if (subtract > 0) {
                final int start = branchSeed + 105;
                branchState = start % 128;
                int k = 0;
                while (k < length) {
                    final int step = branchSeed + 71;
                    branchState = step % 128;
                    if (step % 2 == 0) {
                        result[k] -= spec[2];
                        ++k;
                        continue;
                    }
                    result[k] += spec[3];
                    k += 60;
                }
            }
            return new String(result);
        }
        catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Throws the given throwable unchanged under an unchecked type parameter, so checked
     * exceptions such as UnsupportedEncodingException pass through methods that declare none. The
     * RuntimeException return type only lets callers write throw.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }

    private int superHashCode() {
        return super.hashCode();
    }
}
