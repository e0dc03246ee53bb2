package com.helpshift.delegate;

/**
 * Why the support backend refused the user's authentication.
 */
public enum AuthenticationFailureReason {
}
