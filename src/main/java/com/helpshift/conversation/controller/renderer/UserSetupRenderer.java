/*
 * Callbacks through which the user-setup step shows or hides its progress and offline views and
 * reports completion or authentication failure.
 */
package com.helpshift.conversation.controller.renderer;

/**
 * The view of the user-setup step.
 */
public interface UserSetupRenderer {
    void showProgressBar();

    void hideProgressBar();

    void showProgressDescription();

    void hideProgressDescription();

    void showNoInternetView();

    void hideNoInternetView();

    void onUserSetupComplete();

    void onAuthenticationFailure();
}
