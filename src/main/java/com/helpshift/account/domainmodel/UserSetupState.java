/*
 * Lists the four states of the user setup, from not started to completed.
 */
package com.helpshift.account.domainmodel;

/**
 * How far the active user's setup with the backend is.
 */
public enum UserSetupState {
    NON_STARTED,
    IN_PROGRESS,
    FAILED,
    COMPLETED
}
