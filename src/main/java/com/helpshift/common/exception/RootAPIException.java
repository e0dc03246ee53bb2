/*
 * Carries an ExceptionType that callers such as RetryNetwork test to decide how to react, plus the
 * backend's status code.
 */
package com.helpshift.common.exception;

/**
 * A failure of the SDK's domain, with its type and the backend's status code (0 without one).
 */
public class RootAPIException extends RuntimeException {
    public final ExceptionType exceptionType;
    private final int serverStatusCode;

    public RootAPIException(Throwable cause, ExceptionType exceptionType, int serverStatusCode) {
        // The message is the type, followed by the status when it is non-zero: SERVER_ERROR with
        // 503 gives "SERVER_ERROR (503)", while NO_CONNECTION with 0 gives just "NO_CONNECTION".
        super(exceptionType + (serverStatusCode != 0 ? " (" + serverStatusCode + ")" : ""), cause);
        this.exceptionType = exceptionType;
        this.serverStatusCode = serverStatusCode;
    }

    public int getServerStatusCode() {
        return serverStatusCode;
    }
}
