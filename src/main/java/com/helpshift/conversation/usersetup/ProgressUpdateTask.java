/*
 * Routes a widget change to the matching presenter update. The widget is compared by identity with
 * the presenter's two models, any other widget is ignored, and each update returns early without a
 * view.
 */
package com.helpshift.conversation.usersetup;

import com.helpshift.common.domain.DomainTask;
import com.helpshift.widget.Widget;

class ProgressUpdateTask extends DomainTask {
    final SetupProgressPresenter presenter;
    final Widget target;

    ProgressUpdateTask(SetupProgressPresenter setupProgressPresenter, Widget widget) {
        super();
        this.presenter = setupProgressPresenter;
        this.target = widget;
    }

    @Override
    public void execute() {
        if (target == presenter.progressModel) {
            presenter.updateProgressBar();
        } else if (target == presenter.descriptionModel) {
            presenter.updateProgressDescription();
        }
    }
}
