/*
 * Chooses which reply control the conversation view shows. Callers store the latest message and an
 * input-enabled flag through the setters, and updateSendReplyUI() reads both. A message carrying
 * its own input is shown in place of the regular send-reply UI; otherwise that UI follows the
 * send-reply widget's visibility.
 */
package com.helpshift.conversation.messagelist;

import com.helpshift.common.domain.Domain;
import com.helpshift.conversation.activeconversation.message.AdminTextWithTextInputMessage;
import com.helpshift.conversation.activeconversation.message.Message;
import com.helpshift.conversation.activeconversation.message.OptionInputMessage;
import com.helpshift.conversation.controller.ConversationView;

class ReplyInputUpdater extends ConversationUiBinder {
    private Message currentMessage;
    private boolean inputEnabled;

    ReplyInputUpdater(Domain executor) {
        super(executor);
    }

    private ConversationView getConversationView() {
        return (ConversationView) conversationView;
    }

    public void setCurrentMessage(Message currentMessage) {
        this.currentMessage = currentMessage;
    }

    public void setInputEnabled(boolean inputEnabled) {
        this.inputEnabled = inputEnabled;
    }

    @Override
    protected void updateSendReplyUI() {
        if (conversationView == null) {
            return;
        }
        // Send reply UI
        if (currentMessage != null && inputEnabled && !sending) {
            // Only these two types carry an input; each returns after showing it, leaving the
            // send-reply UI untouched, while other types fall through.
            switch (currentMessage.messageType) {
                case ADMIN_TEXT_WITH_TEXT_INPUT:
                    AdminTextWithTextInputMessage textMessage = (AdminTextWithTextInputMessage) currentMessage;
                    getConversationView().showInput(textMessage.input);
                    return;

                case OPTION_INPUT:
                    OptionInputMessage optionMessage = (OptionInputMessage) currentMessage;
                    getConversationView().showInput(optionMessage.input);
                    return;
            }
        }

        if (sendReplyWidget.isVisible()) {
            conversationView.showSendReplyUI();
        } else {
            conversationView.hideSendReplyUI();
        }
    }

    public Message getCurrentMessage() {
        return currentMessage;
    }
}
