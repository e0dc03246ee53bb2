/*
 * Resets the conversation screen to the reply footer, but only when a view is attached and the
 * changed observable is an ObservableModel. Other observables are ignored.
 */
package com.helpshift.conversation.messagelist;

import com.helpshift.common.domain.DomainTask;
import com.helpshift.model.observable.ObservableModel;
import java.util.Observable;

class ObservableUpdateTask extends DomainTask {
    final ConversationScreenModel viewModel;
    final Observable observable;

    ObservableUpdateTask(ConversationScreenModel viewModel, Observable observable) {
        this.viewModel = viewModel;
        this.observable = observable;
    }

    @Override
    public void run() {
        if(viewModel.view != null && observable instanceof ObservableModel) {
            viewModel.resetToReplyFooter();
        }
    }
}
