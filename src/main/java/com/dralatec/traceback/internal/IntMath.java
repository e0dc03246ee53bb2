package com.dralatec.traceback.internal;

/**
 * The grid arithmetic the SDK's string decoders call. The SDK's strings stay hidden (their tables
 * are blank on purpose), so no working decoder is written: each step refuses.
 */
final class IntMath {

    static int divide(int value, int size) {
        throw new UnsupportedOperationException();
    }

    static int remainder(int value, int size) {
        throw new UnsupportedOperationException();
    }

    static int ringPrevious(int value, int size) {
        throw new UnsupportedOperationException();
    }

    static int multiplyAdd(int row, int column, int size) {
        throw new UnsupportedOperationException();
    }
}
