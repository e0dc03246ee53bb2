/*
 * A queued task that refreshes the part of the new-conversation form tied to one widget, matched
 * by reference against the binder's widget fields. The progress widget also refreshes the enabled
 * state of the attachment and start buttons and syncs the progress flag. The attachment-widget
 * check sits outside the else-if chain, so it runs even after an earlier branch matched, and a
 * widget that matches no field triggers nothing.
 */
package com.helpshift.conversation.messagelist;

import com.helpshift.common.domain.DomainTask;
import com.helpshift.widget.Widget;

class WidgetClickTask extends DomainTask {
    final Widget widget;
    final NewConversationFormBinder binder;

    WidgetClickTask(NewConversationFormBinder binder, Widget widget) {
        this.widget = widget;
        this.binder = binder;
    }

    @Override
    public void execute() {
        if (widget == binder.descriptionWidget) {
            binder.updateDescription();
        } else if (widget == binder.nameWidget) {
            binder.updateName();
        } else if (widget == binder.emailWidget) {
            binder.updateEmail();
        } else if (widget == binder.startButtonWidget) {
            binder.updateStartButton();
        } else if (widget == binder.attachmentButtonWidget) {
            binder.updateAttachmentButton();
        } else if (widget == binder.progressWidget) {
            binder.updateProgress();
            binder.updateAttachmentButtonEnabled();
            binder.updateStartButtonEnabled();
            binder.syncProgressFlag();
        }
        if (widget == binder.attachmentWidget) {
            binder.updateAttachment();
            binder.updateAttachmentButtonEnabled();
        }
    }
}
