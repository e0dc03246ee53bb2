/*
 * Keeps the conversation screen's widgets and its ConversationView in step. Each widget setter
 * registers this binder as the widget's listener, so widget changes reach onWidgetChanged, which
 * queues a WidgetActionTask through the domain executor's runOnUI. The footer methods only change
 * widget state, while the update methods copy widget state onto the view and leave the view alone
 * while none is set. All widgets must be set before refreshAll or any update method runs, because
 * those methods read the widgets without null checks.
 */
package com.helpshift.conversation.messagelist;

import com.helpshift.common.StringUtils;
import com.helpshift.common.domain.Domain;
import com.helpshift.conversation.activeconversation.message.ConversationFooterState;
import com.helpshift.conversation.activeconversation.message.HistoryLoadingState;
import com.helpshift.conversation.controller.Conversation;
import com.helpshift.conversation.controller.ConversationView;
import com.helpshift.widget.FooterWidget;
import com.helpshift.widget.HeaderWidget;
import com.helpshift.widget.HistoryLoadingWidget;
import com.helpshift.widget.PlatformCheck;
import com.helpshift.widget.ScrollJumperWidget;
import com.helpshift.widget.Widget;
import com.helpshift.widget.WidgetObserver;

/**
 * Reflects the state of the conversation screen widgets on the {@link ConversationView}.
 * Widget events are handed to the domain executor.
 */
class ConversationUiBinder implements WidgetObserver {
    PlatformCheck attachmentWidget;
    PlatformCheck replyWidget;
    HeaderWidget headerWidget;
    PlatformCheck sendReplyWidget;
    PlatformCheck resolutionWidget;
    FooterWidget footerWidget;
    HistoryLoadingWidget historyLoadingWidget;
    ScrollJumperWidget scrollJumperWidget;
    /**
     * Read by updateImageAttachmentButton; setSending changes it and queues a refresh.
     */
    protected boolean sending;

    /**
     * May be null; each update method checks it before touching the view.
     */
    ConversationView conversationView;

    /**
     * Used to post widget events and refreshes through runOnUI.
     */
    private Domain domainExecutor;

    ConversationUiBinder(Domain domainExecutor) {
        this.domainExecutor = domainExecutor;
    }

    /**
     * Each setter registers this binder as listener and then stores the widget, so later changes
     * to that widget arrive in onWidgetChanged.
     */
    void setReplyWidget(PlatformCheck replyWidget) {
        replyWidget.addListener(this);
        this.replyWidget = replyWidget;
    }

    void setAttachmentWidget(PlatformCheck attachmentWidget) {
        attachmentWidget.addListener(this);
        this.attachmentWidget = attachmentWidget;
    }

    void setHeaderWidget(HeaderWidget headerWidget) {
        headerWidget.addListener(this);
        this.headerWidget = headerWidget;
    }

    void setSendReplyWidget(PlatformCheck sendReplyWidget) {
        sendReplyWidget.addListener(this);
        this.sendReplyWidget = sendReplyWidget;
    }

    void setResolutionWidget(PlatformCheck resolutionWidget) {
        resolutionWidget.addListener(this);
        this.resolutionWidget = resolutionWidget;
    }

    void setFooterWidget(FooterWidget footerWidget) {
        footerWidget.addListener(this);
        this.footerWidget = footerWidget;
    }

    void setHistoryLoadingWidget(HistoryLoadingWidget historyLoadingWidget) {
        historyLoadingWidget.addListener(this);
        this.historyLoadingWidget = historyLoadingWidget;
    }

    void setScrollJumperWidget(ScrollJumperWidget scrollJumperWidget) {
        scrollJumperWidget.addListener(this);
        this.scrollJumperWidget = scrollJumperWidget;
    }

    /**
     * Storing the view does not push current widget state to it; the view only gets that state on
     * the next update call or refreshAll.
     */
    void setConversationView(ConversationView conversationView) {
        this.conversationView = conversationView;
    }

    /**
     * The event is not handled here; this binder and the changed widget are wrapped in a
     * WidgetActionTask posted via runOnUI.
     */
    @Override
    public void onWidgetChanged(final Widget event) {
        domainExecutor.runOnUI(new WidgetActionTask(this, event));
    }

    /**
     * Pushes every widget's state to the view in one pass. updateSendReplyButton can also change
     * replyWidget itself, not just the view.
     */
    void refreshAll() {
        updateImageAttachmentButton();
        updateSendReplyButton();
        updateSendReplyUI();
        updateScrollJumper();
        updateResolutionQuestion();
        updateFooterState();
        updateHistoryLoadingState();
    }

    /**
     * setEnabled is only called when the value actually changes, so an unchanged state is not set
     * again. With reply text "hi" the widget and the view's send button become enabled; with ""
     * both are disabled.
     */
    void updateSendReplyButton() {
        // The send button is enabled only while there is reply text (none without a view)
        if (conversationView == null || StringUtils.isEmpty(conversationView.getReply())) {
            if (replyWidget.isEnabled()) {
                replyWidget.setEnabled(false);
            }
        } else if (!replyWidget.isEnabled()) {
            replyWidget.setEnabled(true);
        }
        if (conversationView != null) {
            if (replyWidget.isEnabled()) {
                conversationView.enableSendReplyButton();
            } else {
                conversationView.disableSendReplyButton();
            }
        }
    }

    /**
     * Shows or hides the send-reply bar to match sendReplyWidget's visibility.
     */
    protected void updateSendReplyUI() {
        if (conversationView != null) {
            if (sendReplyWidget.isVisible()) {
                conversationView.showSendReplyUI();
            } else {
                conversationView.hideSendReplyUI();
            }
        }
    }

    void updateResolutionQuestion() {
        if (conversationView != null) {
            if (resolutionWidget.isVisible()) {
                conversationView.showConversationResolutionQuestionUI();
            } else {
                conversationView.hideConversationResolutionQuestionUI();
            }
        }
    }

    /**
     * Returns to the reply state: reply bar shown, resolution question hidden, footer NONE. The
     * view is not touched here; it reflects the change on the next update or refreshAll.
     */
    void resetToReplyFooter() {
        sendReplyWidget.setVisible(true);
        resolutionWidget.setVisible(false);
        footerWidget.setState(ConversationFooterState.NONE);
    }

    /**
     * Hides both the reply bar and the resolution question before applying the given footer state.
     */
    void setFooterState(ConversationFooterState state) {
        sendReplyWidget.setVisible(false);
        resolutionWidget.setVisible(false);
        footerWidget.setState(state);
    }

    /** The reply bar is for the conversation: it shows while the conversation takes replies. */
    void attachConversation(Conversation conversation) {
        sendReplyWidget.setVisible(conversation.isSendingAllowed());
    }

    /** The footer shows that the conversation ended. */
    void bindConversation(Conversation conversation) {
        // An open conversation leaves the footer as it is. A closed one switches it to
        // START_NEW_CONVERSATION, which also hides the reply bar that attachConversation may have
        // shown.
        if (conversation.isClosed()) {
            setFooterState(ConversationFooterState.START_NEW_CONVERSATION);
        }
    }

    void updateFooterState() {
        if (conversationView != null) {
            conversationView.updateConversationFooterState(footerWidget.getState());
        }
    }

    /**
     * Leaves the widgets in the same state as setFooterState(NONE).
     */
    void hideFooterState() {
        sendReplyWidget.setVisible(false);
        resolutionWidget.setVisible(false);
        footerWidget.setState(ConversationFooterState.NONE);
    }

    /**
     * Unlike setFooterState, keeps the resolution question visible beside the
     * CONVERSATION_ENDED_MESSAGE footer.
     */
    void showConversationEndedFooter() {
        sendReplyWidget.setVisible(false);
        resolutionWidget.setVisible(true);
        footerWidget.setState(ConversationFooterState.CONVERSATION_ENDED_MESSAGE);
    }

    /**
     * Records the flag, then queues a RefreshTask through runOnUI; updateImageAttachmentButton
     * reads this flag.
     */
    void setSending(boolean sending) {
        this.sending = sending;
        domainExecutor.runOnUI(new RefreshTask(this));
    }

    /**
     * The attachment button needs all three conditions: the attachment widget visible, the reply
     * bar visible and no send in progress. For example, while sending is true it stays hidden even
     * with both widgets visible.
     */
    void updateImageAttachmentButton() {
        if (conversationView != null) {
            if (attachmentWidget.isVisible() && sendReplyWidget.isVisible() && !sending) {
                conversationView.showImageAttachmentButton();
            } else {
                conversationView.hideImageAttachmentButton();
            }
        }
    }

    /**
     * Only stores the state in the widget; updateHistoryLoadingState copies it to the view.
     */
    void onHistoryLoadingStateChanged(HistoryLoadingState historyLoadingState) {
        historyLoadingWidget.setState(historyLoadingState);
    }

    void updateHistoryLoadingState() {
        if (conversationView != null) {
            conversationView.updateHistoryLoadingState(historyLoadingWidget.getState());
        }
    }

    /**
     * When visible, the jumper is shown with the widget's new-message flag; otherwise it is
     * hidden.
     */
    final void updateScrollJumper() {
        if (conversationView != null) {
            if (scrollJumperWidget.isVisible()) {
                boolean newMessage = scrollJumperWidget.isNewMessage();
                conversationView.showScrollJumperView(newMessage);
            } else {
                conversationView.hideScrollJumperView();
            }
        }
    }
}
