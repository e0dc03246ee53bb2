/*
 * Forwards an authentication failure to the setup view if one is attached; the presenter's
 * notifyAuthFailure() posts this with runOnUI.
 */
package com.helpshift.conversation.usersetup;

import com.helpshift.common.domain.DomainTask;

class AuthFailureTask extends DomainTask {
    final SetupProgressPresenter presenter;

    AuthFailureTask(SetupProgressPresenter setupProgressPresenter) {
        super();
        this.presenter = setupProgressPresenter;
    }

    @Override
    public void execute() {
        if (presenter.view != null) {
            presenter.view.onAuthenticationFailure();
        }
    }
}
