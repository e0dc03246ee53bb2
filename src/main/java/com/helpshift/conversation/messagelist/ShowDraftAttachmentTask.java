package com.helpshift.conversation.messagelist;

import com.helpshift.common.domain.DomainTask;
import com.helpshift.conversation.dto.ImageAttachment;

class ShowDraftAttachmentTask extends DomainTask {
    /**
     * Holds the scheduling task, not a view model; the view is reached through its viewModel
     * field.
     */
    final ScheduleDraftAttachmentTask viewModel;
    final ImageAttachment draft;

    ShowDraftAttachmentTask(ScheduleDraftAttachmentTask scheduleTask, ImageAttachment draft) {
        this.viewModel = scheduleTask;
        this.draft = draft;
    }

    @Override
    public void run() {
        // Skips the preview when the view reference is empty.
        if (viewModel.viewModel.viewRef.get() != null) {
            viewModel.viewModel.viewRef.get().showAttachmentPreviewScreenFromDraft(draft);
        }
    }
}
