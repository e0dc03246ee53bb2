/*
 * A queued task that sends a changed widget to the matching ConversationUiBinder update, comparing
 * by reference against the binder's widget fields in a fixed order. The first match wins. The
 * send-reply widget refreshes both the send UI and the attachment button, the reply and header
 * widgets share the send-button refresh, and a widget that matches no field does nothing.
 */
package com.helpshift.conversation.messagelist;

import com.helpshift.common.domain.DomainTask;
import com.helpshift.widget.Widget;

class WidgetActionTask extends DomainTask {
    final ConversationUiBinder binder;
    final Widget widget;

    WidgetActionTask(ConversationUiBinder binder, Widget widget) {
        this.binder = binder;
        this.widget = widget;
    }

    @Override
    public void execute() {
        if (widget == binder.attachmentWidget) {
            binder.updateImageAttachmentButton();
        } else if (widget == binder.replyWidget) {
            binder.updateSendReplyButton();
        } else if (widget == binder.headerWidget) {
            binder.updateSendReplyButton();
        } else if (widget == binder.sendReplyWidget) {
            binder.updateSendReplyUI();
            binder.updateImageAttachmentButton();
        } else if (widget == binder.scrollJumperWidget) {
            binder.updateScrollJumper();
        } else if (widget == binder.resolutionWidget) {
            binder.updateResolutionQuestion();
        } else if (widget == binder.footerWidget) {
            binder.updateFooterState();
        } else if (widget == binder.historyLoadingWidget) {
            binder.updateHistoryLoadingState();
        }
    }
}
