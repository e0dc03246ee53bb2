/*
 * Reads the draft attachment and, when one with a non-empty path exists, hands a
 * ShowDraftAttachmentTask to the repository to open its preview. Otherwise nothing is scheduled.
 */
package com.helpshift.conversation.messagelist;

import com.helpshift.common.StringUtils;
import com.helpshift.common.domain.DomainTask;
import com.helpshift.conversation.dto.ImageAttachment;

class ScheduleDraftAttachmentTask extends DomainTask {
    final NewConversationViewModel viewModel;

    ScheduleDraftAttachmentTask(NewConversationViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public void run() {
        ImageAttachment draft = viewModel.draftHolder.getDraft();
        if (draft != null && !StringUtils.isEmpty(draft.path)) {
            viewModel.repository.execute(new ShowDraftAttachmentTask(this, draft));
        }
    }
}
