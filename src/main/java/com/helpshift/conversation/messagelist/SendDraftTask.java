/*
 * Sends the stored draft attachment on the repository's active conversation only when a draft
 * exists with a non-null path. Unlike ScheduleDraftAttachmentTask, an empty path still passes this
 * check.
 */
package com.helpshift.conversation.messagelist;

import com.helpshift.common.domain.DomainTask;
import com.helpshift.conversation.dto.ImageAttachment;

class SendDraftTask extends DomainTask {
    final NewConversationViewModel viewModel;

    SendDraftTask(NewConversationViewModel viewModel) {
        super();
        this.viewModel = viewModel;
    }

    @Override
    public void run() {
        ImageAttachment draft = viewModel.draftHolder.getDraft();
        if (draft != null && draft.path != null) {
            viewModel.repository.getActiveConversation().sendDraft(draft);
        }
    }
}
