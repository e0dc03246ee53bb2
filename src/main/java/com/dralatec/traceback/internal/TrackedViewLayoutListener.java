package com.dralatec.traceback.internal;

import android.view.View;

final class TrackedViewLayoutListener implements View.OnLayoutChangeListener {
    private PendingTask.ViewTracker target;

    TrackedViewLayoutListener(PendingTask.ViewTracker target) {
        this.target = target;
    }

    @Override
    public final void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        try {
            PendingTask.ViewTracker.checkDisplayed(this.target, v);
        } catch (Throwable e) {
            ErrorReporter.logError(decodeChars(21, '\u0000', 0).intern(), decodeChars(23, '\uacc2', 21).intern(), e, false);
        }
    }

    // Decodes an embedded string constant by XOR with a position-dependent key.
    private static String decodeChars(int i, char c, int i2) {
        mark = (tick + 125) % 128;
        char[] cArr = new char[i];
        for (int i3 = 0; i3 < i; i3++) {
            mark = (tick + 105) % 128;
            cArr[i3] = (char) (keyChars[i2 + i3] ^ ((((long) i3) * keyLong) ^ ((long) c)));
        }
        return new String(cArr);
    }

    private static char[] keyChars = new char[]{};

    private static int mark = 0;

    private static long keyLong = -2349561547473406447L;

    private static int tick = 1;
}
