/*
 * Queued by ScheduleDraftAttachmentTask. Opens the attachment preview screen for the given draft
 * on the new-conversation view, reached through the scheduling task's view model, if viewRef still
 * holds a view.
 */
package com.helpshift.conversation.messagelist;

import com.helpshift.common.domain.DomainTask;
import com.helpshift.conversation.dto.ImageAttachment;

class ShowDraftAttachmentTask extends DomainTask {
    final ScheduleDraftAttachmentTask task;
    final ImageAttachment draft;

    ShowDraftAttachmentTask(ScheduleDraftAttachmentTask scheduleTask, ImageAttachment draft) {
        this.task = scheduleTask;
        this.draft = draft;
    }

    @Override
    public void run() {
        if (task.viewModel.viewRef.get() != null) {
            task.viewModel.viewRef.get().showAttachmentPreviewScreenFromDraft(draft);
        }
    }
}
