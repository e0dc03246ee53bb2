/*
 * Checked exception carrying only a message, so callers must catch or declare it.
 */
package com.helpshift.exceptions;

/**
 * Thrown by install when the credentials can't be used.
 */
public class InstallException extends Exception {
    public InstallException(String message) {
        super(message);
    }
}
