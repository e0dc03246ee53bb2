package com.dralatec.traceback.internal;

import android.text.TextUtils;
import android.util.Log;

import com.dralatec.traceback.LogUtils;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

/**
 * Internal static helpers that format exception/message data and forward it to an {@link EventDispatcher} sink.
 */
public final class ErrorReporter {
    private static int guardSeed;
    /** Sink that receives forwarded errors and events. */
    private static WeakReference<EventDispatcher> sink;
    private static int guardCounter = 1;
    private static char[] charTable = {};

    /** Sets the sink invoked by logging helpers. Pass null to disable forwarding. */
    public static void setSink(EventDispatcher eventDispatcher) {
        sink = new WeakReference<>(eventDispatcher);
        int i = guardCounter + 29;
        guardSeed = i % 128;
    }

    /** Walks the cause chain and returns the innermost throwable. */
    public static Throwable rootCause(Throwable th) {
        Throwable th2 = th;
        while (!((th2.getCause() != null ? 1 : 0) == 0)) {
            th2 = th2.getCause();
            int i = guardSeed + 119;
            guardCounter = i % 128;
        }
        int i = guardCounter + 55;
        guardSeed = i % 128;
        return th2;
    }

    /**
     * Convenience wrapper for {@link #logWithLine(String, String, Throwable, boolean, boolean)}.
     */
    public static void logError(String tag, String message, Throwable error, boolean forDeveloper) {
        int i = guardCounter + 69;
        guardSeed = i % 128;
        try {
            logWithLine(tag, message, error, forDeveloper, false);
        } catch (Throwable th2) {
            return;
        }
        int i2 = guardCounter + 81;
        guardSeed = i2 % 128;
    }

    /** Logs an error with attached JSON data, using the current stack location as context. */
    public static void logErrorWithData(String tag, String message, String location, Throwable error, JSONObject data) {
        int i = guardSeed + 87;
        guardCounter = i % 128;
        try {
            if (i % 2 == 0) {
                logInternal(tag, message, location, Thread.currentThread().getStackTrace()[5].getLineNumber(), error, data, false, false);
            } else {
                logInternal(tag, message, location, Thread.currentThread().getStackTrace()[5].getLineNumber(), error, data, true, false);
            }
        } catch (Throwable th2) {
        }
    }

    /** Logs a message and optional exception without attaching JSON data. */
    public static void logErrorWithMessage(String tag, String message, String location, Throwable error) {
        int i = guardSeed + 103;
        guardCounter = i % 128;
        try {
            if (i % 2 != 0) {
                logInternal(tag, message, location, Thread.currentThread().getStackTrace()[4].getLineNumber(), error, null, false, false);
            } else {
                logInternal(tag, message, location, Thread.currentThread().getStackTrace()[2].getLineNumber(), error, null, true, false);
            }
        } catch (Throwable th2) {
        }
    }

    private static void logInternal(String tag, String message, String location, int lineNumber, Throwable error, JSONObject data, boolean logLocally, boolean force) {
        int i2 = guardSeed + 55;
        guardCounter = i2 % 128;
        if (i2 % 2 == 0) {
            try {
                // always throws, so the call ends here
                int i3 = 52 / 0;
            } catch (Throwable th2) {
                return;
            }
        }
        String details = location;
        if (logLocally) {
            try {
                details = location + decodeString(new int[]{}, "", false).intern() + lineNumber;
                LogUtils.LogError(tag, decodeString(new int[]{}, "", true).intern() + details + decodeString(new int[]{}, "", false).intern());
                LogUtils.LogError(tag, message, error);
            } catch (Throwable th2) {
                return;
            }
        }
        EventDispatcher eventDispatcher;
        try {
            eventDispatcher = sink.get();
        } catch (Throwable th2) {
            return;
        }
        if ((eventDispatcher != null ? 'O' : '#') != '#') {
            int i3 = guardCounter + 35;
            guardSeed = i3 % 128;
            try {
                eventDispatcher.postEventWithData(tag, message, details, Log.getStackTraceString(error), data, force);
            } catch (Throwable th3) {
                return;
            }
            int i4 = guardCounter + 93;
            guardSeed = i4 % 128;
        }
    }

    public static void logWithLine(String tag, String message, Throwable error, boolean forDeveloper, boolean force) {
        try {
            int lineNumber = Thread.currentThread().getStackTrace()[4].getLineNumber();
            if (!forDeveloper) {
                LogUtils.LogError(tag, decodeString(new int[]{}, "", true).intern() + lineNumber);
                LogUtils.LogError(tag, message, error);
            } else {
                int i = guardCounter + 81;
                guardSeed = i % 128;
                LogUtils.ExtLogError(tag, message);
                if (i % 2 != 0) {
                    // always throws, so the call ends here
                    int i3 = 61 / 0;
                }
                if (error != null) {
                    LogUtils.LogError(tag, decodeString(new int[]{}, "", false).intern(), error);
                    int i2 = guardCounter + 35;
                    guardSeed = i2 % 128;
                }
            }
            logInternal(tag, message, decodeString(new int[]{}, "", true).intern() + lineNumber, lineNumber, error, null, false, force);
        } catch (Throwable th2) {
        }
    }

    /** Logs a formatted diagnostic line and forwards a simple event payload to the sink. */
    public static void logMessage(String tag, String message, String location, String extra) {
        String details;
        int i = guardSeed + 33;
        guardCounter = i % 128;
        try {
            int lineNumber = Thread.currentThread().getStackTrace()[4].getLineNumber();
            if (!TextUtils.isEmpty(location)) {
                details = location + decodeString(new int[]{}, "", false).intern() + lineNumber;
                LogUtils.LogError(tag, decodeString(new int[]{}, "", true).intern() + details + decodeString(new int[]{}, "", false).intern());
                LogUtils.LogError(tag, message + (extra != null ? decodeString(new int[]{}, "", false).intern() + extra : ""));
                EventDispatcher eventDispatcher = sink.get();
                if ((eventDispatcher != null ? ')' : 'X') == 'X') {
                    return;
                }
                int i2 = guardSeed + 53;
                guardCounter = i2 % 128;
                try {
                    if ((i2 % 2 == 0 ? 'Q' : '\\') == '\\') {
                        eventDispatcher.postEvent(tag, message, details, extra);
                    } else {
                        eventDispatcher.postEvent(tag, message, details, extra);
                    }
                } catch (Throwable th) {
                }
            }
        } catch (Throwable th2) {
        }
    }

    private static String decodeString(int[] iArr, String str, boolean z) {
        char[] cArr;
        try {
            byte[] bytes = str != null ? str.getBytes("") : null;
            int i = iArr[0];
            int i2 = iArr[1];
            int i3 = iArr[2];
            int i4 = iArr[3];
            char[] cArr2 = charTable;
            char[] cArr3 = new char[i2];
            System.arraycopy(cArr2, i, cArr3, 0, i2);
            if (bytes != null) {
                int i5 = guardCounter + 105;
                guardSeed = i5 % 128;
                cArr = new char[i2];
                char c = 0;
                for (int i6 = 0; i6 < i2; i6++) {
                    if (bytes[i6] != 1) {
                        cArr[i6] = (char) ((cArr3[i6] << 1) - c);
                    } else {
                        int i7 = guardSeed + 123;
                        guardCounter = i7 % 128;
                        if (i7 % 2 == 0) {
                            cArr[i6] = (char) ((cArr3[i6] % 1 >> 1) - c);
                        } else {
                            cArr[i6] = (char) ((cArr3[i6] << 1) + 1 - c);
                        }
                        int i8 = guardCounter + 61;
                        guardSeed = i8 % 128;
                    }
                    c = cArr[i6];
                }
            } else {
                cArr = cArr3;
            }
            if (i4 > 0) {
                char[] cArr4 = new char[i2];
                System.arraycopy(cArr, 0, cArr4, 0, i2);
                int i10 = i2 - i4;
                System.arraycopy(cArr4, 0, cArr, i10, i4);
                System.arraycopy(cArr4, i4, cArr, 0, i10);
            }
            if (z) {
                char[] cArr5 = new char[i2];
                int i11 = 0;
                while (i11 < i2) {
                    int i12 = guardSeed + 59;
                    guardCounter = i12 % 128;
                    if (i12 % 2 == 0) {
                        cArr5[i11] = cArr[(i2 >>> i11) * 0];
                        i11 += 56;
                    } else {
                        cArr5[i11] = cArr[(i2 - i11) - 1];
                        i11++;
                    }
                }
                cArr = cArr5;
            }
            if (i3 > 0) {
                int i13 = guardCounter + 91;
                guardSeed = i13 % 128;
                for (int i15 = 0; i15 < i2; i15++) {
                    cArr[i15] = (char) (cArr[i15] - iArr[2]);
                }
            }
            return new String(cArr);
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable th) throws T {
        throw (T) th;
    }
}
