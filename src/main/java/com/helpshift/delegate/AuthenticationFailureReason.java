package com.helpshift.delegate;

/**
 * Why the support backend refused the user's authentication.
 */
public enum AuthenticationFailureReason {
    /** The app requires an auth token and the user has none. */
    AUTH_TOKEN_NOT_PROVIDED,
    /** The user's auth token was refused. */
    INVALID_AUTH_TOKEN
}
