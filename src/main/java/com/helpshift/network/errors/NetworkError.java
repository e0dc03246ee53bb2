/*
 * Wraps a failure with its ExceptionType. The message is String.valueOf(type), so a null type
 * gives "null".
 */
package com.helpshift.network.errors;

import com.helpshift.common.exception.ExceptionType;

/**
 * Why a request of the sync side failed: the kind of failure, and its cause.
 */
public class NetworkError extends Exception {
    public final ExceptionType type;

    public NetworkError(ExceptionType type, Throwable cause) {
        super(String.valueOf(type), cause);
        this.type = type;
    }
}
