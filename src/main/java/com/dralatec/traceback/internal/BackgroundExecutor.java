package com.dralatec.traceback.internal;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.dralatec.traceback.SafeRunnable;

public final class BackgroundExecutor {
    private static Handler mainHandler;
    private static Handler workerHandler;
    private static char[] keyChars;
    private static char keyChar;
    private static int guardState = 1;
    private static int guardCounter;

    public static void postDelayed2(final SafeRunnable safeRunnable, final long delay) {
        final int _guard = BackgroundExecutor.guardState + 73;
        BackgroundExecutor.guardCounter = _guard % 0x80;
        final int _guard2 = _guard % 2;
        BackgroundExecutor.mainHandler.postDelayed(safeRunnable, delay);
        final int _guard3 = BackgroundExecutor.guardState + 79;
        BackgroundExecutor.guardCounter = _guard3 % 0x80;
        final int _guardCheck = _guard3 % 2;

        if (_guardCheck != 0) {
            ((BackgroundExecutor) null).hashCode();
        }
    }

    public static Handler getMainHandler() {
        final int _guard = BackgroundExecutor.guardCounter + 61;
        BackgroundExecutor.guardState = _guard % 0x80;
        final int _guardCheck = _guard % 2;

        if (_guardCheck == 0) {
            ((BackgroundExecutor) null).hashCode();
        }

        return BackgroundExecutor.mainHandler;
    }

    public static void post2(final Runnable runnable) {
        final int _guard = BackgroundExecutor.guardCounter + 125;
        BackgroundExecutor.guardState = _guard % 0x80;
        final int _guardCheck = _guard % 2;

        if (_guardCheck == 0) {
            BackgroundExecutor.mainHandler.post(runnable);
            ((BackgroundExecutor) null).hashCode();
        } else {
            BackgroundExecutor.mainHandler.post(runnable);
        }

        final int _guard2 = BackgroundExecutor.guardCounter + 29;
        BackgroundExecutor.guardState = _guard2 % 0x80;
        final int _guardCheck2 = _guard2 % 2;

        if (_guardCheck2 == 0) {
            ((BackgroundExecutor) null).hashCode();
        }
    }

    public static void runOnMainThread(final Runnable runnable) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            BackgroundExecutor.mainHandler.post(runnable);
            final int _guard = BackgroundExecutor.guardCounter + 79;
            BackgroundExecutor.guardState = _guard % 0x80;
            final int _guardCheck = _guard % 2;
        } else {
            final int _guard2 = BackgroundExecutor.guardState + 55;
            BackgroundExecutor.guardCounter = _guard2 % 0x80;
            final int _guardCheck2 = _guard2 % 2;
            if (_guardCheck2 == 0) {
                runnable.run();
            } else {
                runnable.run();
                ((BackgroundExecutor) null).hashCode();
            }
        }
    }

    public static void postToWorker(final Runnable runnable) {
        final int _guard = BackgroundExecutor.guardState + 63;
        BackgroundExecutor.guardCounter = _guard % 0x80;
        final int _guardCheck = _guard % 2;
        getWorkerHandler().post(runnable);
        final int _guard2 = BackgroundExecutor.guardState + 85;
        BackgroundExecutor.guardCounter = _guard2 % 0x80;
        final int _guardCheck2 = _guard2 % 2;

        if (_guardCheck2 != 0) {
            ((BackgroundExecutor) null).hashCode();
        }
    }

    public static void postToWorkerDelayed(final Runnable runnable, final long delay) {
        final int _guard = BackgroundExecutor.guardState + 115;
        BackgroundExecutor.guardCounter = _guard % 0x80;
        final int _guardCheck = _guard % 2;
        getWorkerHandler().postDelayed(runnable, delay);
        final int _guard2 = BackgroundExecutor.guardCounter + 91;
        BackgroundExecutor.guardState = _guard2 % 0x80;
        final int _guardCheck2 = _guard2 % 2;

        if (_guardCheck2 == 0) {
            ((BackgroundExecutor) null).hashCode();
        }
    }

    // Decodes a string stored as character pairs on a keyed grid.
    private static String decodeString(final String s, int length, final byte k) {
        final int _guard = BackgroundExecutor.guardState + 101;
        BackgroundExecutor.guardCounter = _guard % 0x80;
        final int _guardCheck = _guard % 2;
        char[] charArray = null;
        if (s != null) {
            final int _guard2 = BackgroundExecutor.guardState + 93;
            BackgroundExecutor.guardCounter = _guard2 % 0x80;
            final int _guardCheck2 = _guard2 % 2;

            if (_guardCheck2 != 0) {
                charArray = s.toCharArray();
                final int n = 56 / 0;
            } else {
                charArray = s.toCharArray();
            }

            final int _guard3 = BackgroundExecutor.guardState + 105;
            BackgroundExecutor.guardCounter = _guard3 % 0x80;
            final int _guardCheck3 = _guard3 % 2;
        }

        final char[] buf = charArray;
        final char[] lut = BackgroundExecutor.keyChars;
        final char modBase = BackgroundExecutor.keyChar;
        final char[] result = new char[length];

        if (length % 2 != 0) {
            length--;
            result[length] = (char) (buf[length] - k);
        }

        if (length > 1) {
            final int _guard4 = BackgroundExecutor.guardState + 103;
            BackgroundExecutor.guardCounter = _guard4 % 0x80;
            final int _guardCheck4 = _guard4 % 2;

            for (int idx = 0; idx < length; idx += 2) {
                final char c1 = buf[idx];
                final int next = idx + 1;
                final char c2 = buf[next];

                if (c1 != c2) {
                    final int quotientC = IntMath.divide(c1, modBase);
                    final int remainderC = IntMath.remainder(c1, modBase);
                    final int quotientV = IntMath.divide(c2, modBase);
                    final int remainderV = IntMath.remainder(c2, modBase);

                    if (remainderC == remainderV) {
                        final int _guard5 = BackgroundExecutor.guardCounter + 91;
                        BackgroundExecutor.guardState = _guard5 % 0x80;
                        final int _guardCheck5 = _guard5 % 2;
                        final int decodedQc = IntMath.ringPrevious(quotientC, modBase);
                        final int decodedQv = IntMath.ringPrevious(quotientV, modBase);
                        final int reconC = IntMath.multiplyAdd(decodedQc, remainderC, modBase);
                        final int reconV = IntMath.multiplyAdd(decodedQv, remainderV, modBase);
                        result[idx] = lut[reconC];
                        result[next] = lut[reconV];
                    } else if (quotientC == quotientV) {
                        final int _guard6 = BackgroundExecutor.guardCounter + 61;
                        BackgroundExecutor.guardState = _guard6 % 0x80;
                        final int _guardCheck6 = _guard6 % 2;
                        final int decodedRc = IntMath.ringPrevious(remainderC, modBase);
                        final int decodedRv = IntMath.ringPrevious(remainderV, modBase);
                        final int reconC2 = IntMath.multiplyAdd(quotientC, decodedRc, modBase);
                        final int reconV2 = IntMath.multiplyAdd(quotientV, decodedRv, modBase);
                        result[idx] = lut[reconC2];
                        result[next] = lut[reconV2];
                    } else {
                        final int reconA = IntMath.multiplyAdd(quotientC, remainderV, modBase);
                        final int reconB = IntMath.multiplyAdd(quotientV, remainderC, modBase);
                        result[idx] = lut[reconA];
                        result[next] = lut[reconB];
                    }
                } else {
                    final int _guard7 = BackgroundExecutor.guardCounter + 45;
                    BackgroundExecutor.guardState = _guard7 % 0x80;
                    final int _guardCheck7 = _guard7 % 2;

                    if (_guardCheck7 == 0) {
                        result[idx] = (char) (c1 + k);
                        result[idx - 1] = (char) (c2 << k);
                    } else {
                        result[idx] = (char) (c1 - k);
                        result[next] = (char) (c2 - k);
                    }
                }
            }
        }

        return new String(result);
    }

    private static synchronized Handler getWorkerHandler() {
        final int _guard = BackgroundExecutor.guardState + 33;
        BackgroundExecutor.guardCounter = _guard % 0x80;
        final int _guardCheck = _guard % 2;
        if (BackgroundExecutor.workerHandler == null) {
            final HandlerThread mThread = new HandlerThread(decodeString("", 10, (byte) 84).intern());
            mThread.start();
            BackgroundExecutor.workerHandler = new Handler(mThread.getLooper());
        }
        final Handler result = BackgroundExecutor.workerHandler;
        final int _guard2 = BackgroundExecutor.guardState + 111;
        BackgroundExecutor.guardCounter = _guard2 % 0x80;
        final int _guardCheck2 = _guard2 % 2;

        if (_guardCheck2 != 0) {
            ((BackgroundExecutor) null).hashCode();
        }

        return result;
    }

    static void initKeys() {
        BackgroundExecutor.keyChar = '\u0003';
        BackgroundExecutor.keyChars = new char[]{};
    }

    static {
        initKeys();
        BackgroundExecutor.mainHandler = new Handler(Looper.getMainLooper());
        final int _guard = BackgroundExecutor.guardState + 35;
        BackgroundExecutor.guardCounter = _guard % 0x80;
        final int _guardCheck = _guard % 2;

        if (_guardCheck != 0) {
            ((BackgroundExecutor) null).hashCode();
        }
    }
}
