/*
 * Hides the progress bar and description widgets, then shows the no-internet view when one is
 * attached. The widgets are hidden even with no view, so a later refresh sees them hidden.
 */
package com.helpshift.conversation.usersetup;

import com.helpshift.common.domain.DomainTask;

class NoInternetTask extends DomainTask {
    final SetupProgressPresenter presenter;

    NoInternetTask(SetupProgressPresenter setupProgressPresenter) {
        super();
        this.presenter = setupProgressPresenter;
    }

    @Override
    public void execute() {
        presenter.progressModel.setVisible(false);
        presenter.descriptionModel.setVisible(false);
        if (presenter.view != null) {
            presenter.view.showNoInternetView();
        }
    }
}
