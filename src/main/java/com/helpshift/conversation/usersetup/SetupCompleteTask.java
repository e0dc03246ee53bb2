/*
 * Tells the setup view that user setup has finished, if a view is attached; posted through the
 * presenter's notifySetupComplete().
 */
package com.helpshift.conversation.usersetup;

import com.helpshift.common.domain.DomainTask;

class SetupCompleteTask extends DomainTask {
    final SetupProgressPresenter presenter;

    SetupCompleteTask(SetupProgressPresenter presenter) {
        super();
        this.presenter = presenter;
    }

    @Override
    public void execute() {
        if (presenter.view != null) {
            presenter.view.onUserSetupComplete();
        }
    }
}
