/*
 * Turns an auth-failure error type into a call on the app's delegate, when one is set, and then
 * calls every registered listener.
 */
package com.helpshift.auth;

import com.helpshift.account.domainmodel.Account;
import com.helpshift.common.exception.ExceptionType;
import com.helpshift.common.exception.NetworkException;
import com.helpshift.delegate.AuthenticationFailureReason;
import com.helpshift.HelpshiftUser;
import com.helpshift.support.Support;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Handles the backend's refusal of a user's authentication: tells the app's delegate (the user and
 * the reason) and the listeners.
 */
public class AuthFailureNotifier {
    public interface Listener {
        void onAuthenticationFailure();
    }

    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void onAuthFailure(Account account, ExceptionType type) {
        Support.Delegate delegate = Support.getDelegate();
        if (delegate != null) {
            // INVALID_AUTH_TOKEN maps to the matching reason, and any other type is reported as
            // AUTH_TOKEN_NOT_PROVIDED. The user is built afresh from the account, so its email is
            // null for an anonymous account.
            delegate.authenticationFailed(new HelpshiftUser(account.identifier, account.email), type == NetworkException.INVALID_AUTH_TOKEN
                    ? AuthenticationFailureReason.INVALID_AUTH_TOKEN : AuthenticationFailureReason.AUTH_TOKEN_NOT_PROVIDED);
        }
        // Listeners are called even when no delegate is set.
        for (Listener listener : listeners) {
            listener.onAuthenticationFailure();
        }
    }
}
