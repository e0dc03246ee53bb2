package com.helpshift.auth;

import com.helpshift.account.domainmodel.Account;
import com.helpshift.common.exception.ExceptionType;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Handles the backend's refusal of a user's authentication and tells the listeners.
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
        for (Listener listener : listeners) {
            listener.onAuthenticationFailure();
        }
    }
}
