/*
 * Stores the new draft in the draft holder first, then asks the repository to update from that
 * holder. That order makes the repository read the new draft rather than the old one.
 */
package com.helpshift.conversation.messagelist;

import com.helpshift.common.domain.DomainTask;
import com.helpshift.conversation.dto.ImageAttachment;

class SetDraftAndRefreshTask extends DomainTask {
    final NewConversationViewModel viewModel;
    final ImageAttachment draft;

    SetDraftAndRefreshTask(NewConversationViewModel viewModel, ImageAttachment draft) {
        this.viewModel = viewModel;
        this.draft = draft;
    }

    @Override
    public void run() {
        viewModel.draftHolder.setDraft(this.draft);
        viewModel.repository.updateDraft(viewModel.draftHolder);
    }
}
