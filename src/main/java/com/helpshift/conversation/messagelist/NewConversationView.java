/*
 * Defines the calls through which the new-conversation form is drawn and steered, so the view
 * itself holds no validation. Each input field has a setter for its text, one call per error case
 * and a clear call. Each widget has paired show/hide or enable/disable calls. The outcome of a
 * start arrives through gotoConversation, showConversationStartedMessage, exit,
 * onAuthenticationFailure or showErrorView; the view model reports it from tasks it posts with
 * runOnUI.
 */
package com.helpshift.conversation.messagelist;

import com.helpshift.common.exception.ExceptionType;
import com.helpshift.conversation.controller.Conversation;
import com.helpshift.conversation.dto.ImageAttachment;

import java.util.ArrayList;

/**
 * The new-conversation form as its view model drives it.
 */
public interface NewConversationView {
    void showProfileForm();

    void hideProfileForm();

    void setDescription(String description);

    void showDescriptionEmptyError();

    void showDescriptionOnlySpecialCharactersError();

    void showDescriptionLessThanMinimumError();

    void clearDescriptionError();

    void setName(String name);

    void showNameEmptyError();

    void showNameOnlySpecialCharactersError();

    void clearNameError();

    void setEmail(String email);

    void showEmailInvalidError();

    void showEmailEmptyError();

    void clearEmailError();

    void setEmailRequired();

    /**
     * Receives the chosen image's path with its width and height, to show it as the attachment.
     */
    void showImageAttachmentContainer(String path, int width, int height);

    void hideImageAttachmentContainer();

    void enableImageAttachmentClickable();

    void disableImageAttachmentClickable();

    void showImageAttachmentButton();

    void hideImageAttachmentButton();

    void showProgressBar();

    void hideProgressBar();

    void showStartConversationButton();

    void hideStartConversationButton();

    /** The conversation started: it opens (by its local id). */
    void gotoConversation(long conversationId);

    void showConversationStartedMessage();

    void exit();

    void onAuthenticationFailure();

    void showAttachmentPreviewScreenFromDraft(ImageAttachment draft);

    void showErrorView(ExceptionType exceptionType);

    /** Earlier conversations that match the description, before a new one starts. */
    void showSearchResultFragment(ArrayList<Conversation> conversations);
}
