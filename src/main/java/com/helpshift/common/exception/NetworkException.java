package com.helpshift.common.exception;

/**
 * Why a request to the support backend failed.
 */
public enum NetworkException implements ExceptionType {
    /** Offline, or the backend could not be reached. */
    NO_CONNECTION,
    /** The backend failed (5xx). */
    SERVER_ERROR,
    /** The backend refused the request; sending it again won't help. */
    NON_RETRIABLE,
    /** The user's auth token was refused. */
    INVALID_AUTH_TOKEN,
    /** The app requires an auth token and the user has none. */
    AUTH_TOKEN_NOT_PROVIDED,
    /** The conversation was archived (410). */
    CONVERSATION_ARCHIVED,
    /** The user's state does not allow the request (412). */
    USER_PRE_CONDITION_FAILED
}
