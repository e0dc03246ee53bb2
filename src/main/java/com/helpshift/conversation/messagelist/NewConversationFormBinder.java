/*
 * Keeps the new-conversation form widgets and the NewConversationView in step. Most setters
 * register this binder as listener, so widget changes reach onWidgetChanged, which queues a
 * WidgetClickTask through runOnUI; the profile form widget is stored without a listener. The
 * update methods copy widget text, errors and visibility onto the form view.
 * updateAttachmentButtonEnabled, syncProgressFlag and updateStartButtonEnabled instead derive
 * widget state from the progress widget. The view and the widgets must all be set before
 * refreshAll, because the update methods read them without null checks.
 */
package com.helpshift.conversation.messagelist;

import com.helpshift.common.StringUtils;
import com.helpshift.common.domain.Domain;
import com.helpshift.conversation.dto.ImageAttachment;
import com.helpshift.widget.AttachmentWidget;
import com.helpshift.widget.EmailWidget;
import com.helpshift.widget.PlatformCheck;
import com.helpshift.widget.ProfileFormWidget;
import com.helpshift.widget.ProgressWidget;
import com.helpshift.widget.TextWidget;
import com.helpshift.widget.Widget;
import com.helpshift.widget.WidgetObserver;

/**
 * Reflects the state of the new conversation form widgets on the {@link NewConversationView}.
 * Widget events are handed to the domain executor.
 */
class NewConversationFormBinder implements WidgetObserver {
    /**
     * Stored without registering a listener, so its changes reach the view only through
     * updateProfileForm or refreshAll.
     */
    private ProfileFormWidget profileFormWidget;

    TextWidget nameWidget;
    EmailWidget emailWidget;
    PlatformCheck startButtonWidget;

    TextWidget descriptionWidget;
    AttachmentWidget attachmentWidget;
    PlatformCheck attachmentButtonWidget;
    ProgressWidget progressWidget;

    private final Domain domainExecutor;
    /**
     * Replaceable through setFormView and read by every update method.
     */
    private NewConversationView formView;

    NewConversationFormBinder(NewConversationView formView, Domain domainExecutor) {
        this.formView = formView;
        this.domainExecutor = domainExecutor;
    }

    /**
     * Swaps the view without refreshing it; the new view gets widget state on the next update or
     * refreshAll.
     */
    void setFormView(NewConversationView formView) {
        this.formView = formView;
    }

    void setNameWidget(TextWidget nameWidget) {
        nameWidget.addListener(this);
        this.nameWidget = nameWidget;
    }

    void setDescriptionWidget(TextWidget descriptionWidget) {
        descriptionWidget.addListener(this);
        this.descriptionWidget = descriptionWidget;
    }

    void setAttachmentWidget(AttachmentWidget attachmentWidget) {
        attachmentWidget.addListener(this);
        this.attachmentWidget = attachmentWidget;
    }

    void setProgressWidget(ProgressWidget progressWidget) {
        progressWidget.addListener(this);
        this.progressWidget = progressWidget;
    }

    void setEmailWidget(EmailWidget emailWidget) {
        emailWidget.addListener(this);
        this.emailWidget = emailWidget;
    }

    void setAttachmentButtonWidget(PlatformCheck attachmentButtonWidget) {
        attachmentButtonWidget.addListener(this);
        this.attachmentButtonWidget = attachmentButtonWidget;
    }

    void setStartButtonWidget(PlatformCheck startButtonWidget) {
        startButtonWidget.addListener(this);
        this.startButtonWidget = startButtonWidget;
    }

    void setProfileFormWidget(ProfileFormWidget profileFormWidget) {
        this.profileFormWidget = profileFormWidget;
    }

    void updateProfileForm() {
        if (profileFormWidget.isVisible()) {
            formView.showProfileForm();
        } else {
            formView.hideProfileForm();
        }
    }

    /**
     * The text is copied first. Then one message is chosen by error type, in the order EMPTY,
     * ONLY_SPECIAL_CHARACTERS, LESS_THAN_MINIMUM_LENGTH; any other error, or none, clears the
     * description error.
     */
    void updateDescription() {
        formView.setDescription(descriptionWidget.getText());
        if (TextWidget.TextWidgetError.EMPTY.equals(descriptionWidget.getError())) {
            formView.showDescriptionEmptyError();
        } else if (TextWidget.TextWidgetError.ONLY_SPECIAL_CHARACTERS.equals(descriptionWidget.getError())) {
            formView.showDescriptionOnlySpecialCharactersError();
        } else if (TextWidget.TextWidgetError.LESS_THAN_MINIMUM_LENGTH.equals(descriptionWidget.getError())) {
            formView.showDescriptionLessThanMinimumError();
        } else {
            formView.clearDescriptionError();
        }
    }

    /**
     * Like updateDescription, but names have no minimum-length message, so
     * LESS_THAN_MINIMUM_LENGTH clears the name error.
     */
    void updateName() {
        formView.setName(nameWidget.getText());

        if (TextWidget.TextWidgetError.EMPTY.equals(nameWidget.getError())) {
            formView.showNameEmptyError();
        } else if (TextWidget.TextWidgetError.ONLY_SPECIAL_CHARACTERS.equals(nameWidget.getError())) {
            formView.showNameOnlySpecialCharactersError();
        } else {
            formView.clearNameError();
        }
    }

    /**
     * INVALID_EMAIL is tested before EMPTY. The required marker is only ever set here and never
     * removed, so a field that stops being required keeps the marker on this view.
     */
    void updateEmail() {
        formView.setEmail(emailWidget.getText());
        if (TextWidget.TextWidgetError.INVALID_EMAIL.equals(emailWidget.getError())) {
            formView.showEmailInvalidError();
        } else if (TextWidget.TextWidgetError.EMPTY.equals(emailWidget.getError())) {
            formView.showEmailEmptyError();
        } else {
            formView.clearEmailError();
        }

        if (emailWidget.isRequired()) {
            formView.setEmailRequired();
        }
    }

    /**
     * The preview shows only for a draft with a non-empty path, using its width and height.
     * Clickability is applied separately, so a hidden preview can still be marked clickable.
     */
    void updateAttachment() {
        ImageAttachment attachment = attachmentWidget.getDraft();
        if (attachment != null && !StringUtils.isEmpty(attachment.path)) {
            formView.showImageAttachmentContainer(attachment.path, attachment.width, attachment.height);
        } else {
            formView.hideImageAttachmentContainer();
        }

        if (attachmentWidget.isClickable()) {
            formView.enableImageAttachmentClickable();
        } else {
            formView.disableImageAttachmentClickable();
        }
    }

    /**
     * Applies the visibility that updateAttachmentButtonEnabled decides.
     */
    void updateAttachmentButton() {
        if (attachmentButtonWidget.isVisible()) {
            formView.showImageAttachmentButton();
        } else {
            formView.hideImageAttachmentButton();
        }
    }

    /**
     * While progress shows, the button is hidden. Otherwise it shows only when no attachment path
     * is set: path "" shows it, and a chosen image path hides it. This changes the widget;
     * updateAttachmentButton applies it to the view.
     */
    void updateAttachmentButtonEnabled() {
        if (progressWidget.isVisible()) {
            attachmentButtonWidget.setVisible(false);
        } else {
            attachmentButtonWidget.setVisible(StringUtils.isEmpty(attachmentWidget.getPath()));
        }
    }

    void updateProgress() {
        if (progressWidget.isVisible()) {
            formView.showProgressBar();
        } else {
            formView.hideProgressBar();
        }
    }

    /**
     * Disables the attachment widget while progress is visible and re-enables it once progress
     * hides.
     */
    void syncProgressFlag() {
        attachmentWidget.setEnabled(!progressWidget.isVisible());
    }

    void updateStartButton() {
        if (startButtonWidget.isVisible()) {
            formView.showStartConversationButton();
        } else {
            formView.hideStartConversationButton();
        }
    }

    /**
     * The start button is visible exactly when progress is not. Only the widget changes here;
     * updateStartButton applies it to the view.
     */
    void updateStartButtonEnabled() {
        if (progressWidget.isVisible()) {
            startButtonWidget.setVisible(false);
        } else {
            startButtonWidget.setVisible(true);
        }
    }

    /**
     * Events are not handled here; each one is wrapped with this binder in a WidgetClickTask
     * posted via runOnUI.
     */
    @Override
    public void onWidgetChanged(Widget event) {
        domainExecutor.runOnUI(new WidgetClickTask(this, event));
    }

    /**
     * Only the view-facing updates run. The progress-derived methods are not called here, so
     * widget visibility must already be current.
     */
    void refreshAll() {
        updateDescription();
        updateName();
        updateEmail();
        updateAttachment();
        updateAttachmentButton();
        updateProfileForm();
        updateProgress();
        updateStartButton();
    }
}
