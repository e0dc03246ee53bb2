package com.helpshift.common.exception;

/**
 * The kind of a RootAPIException.
 */
public interface ExceptionType {
}
