/*
 * Holds one widget per form element and reads the settings once, in the constructor. It restores
 * the description and image from the ConversationSession and hands every widget to a
 * NewConversationFormBinder, which pushes their state to the view. Each user edit and the start
 * button become tasks queued with domain.runSerial, so they run one after another instead of
 * racing. The inner Repository does the session work for those tasks: it writes drafts back to the
 * session, searches the fetched conversations and creates the conversation. Outcomes then return
 * to the UI thread through runOnUI.
 */
package com.helpshift.conversation.messagelist;

import com.helpshift.common.domain.Domain;
import com.helpshift.common.domain.DomainTask;
import com.helpshift.common.exception.NetworkException;
import com.helpshift.common.exception.RootAPIException;
import com.helpshift.configuration.domainmodel.SettingsDM;
import com.helpshift.conversation.activeconversation.message.Message;
import com.helpshift.conversation.controller.Conversation;
import com.helpshift.conversation.dto.ImageAttachment;
import com.helpshift.conversation.inbox.ConversationSession;
import com.helpshift.widget.AttachmentWidget;
import com.helpshift.widget.EmailWidget;
import com.helpshift.widget.PlatformCheck;
import com.helpshift.widget.ProfileFormWidget;
import com.helpshift.widget.ProgressWidget;
import com.helpshift.widget.TextWidget;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Locale;

/**
 * The new-conversation form's model: the description (inputText, at least
 * MINIMUM_DESCRIPTION_LENGTH long), the user's name (nameField) and email (emailField; required
 * with the option "requireEmail") unless "hideNameAndEmail", and an image (draftHolder). Start
 * checks the fields; with "showSearchOnNewConversation" the user's earlier conversations that
 * match the description show first. The conversation then starts with the app's custom metadata
 * and opens ("gotoConversationAfterContactUs"), or the form says it started and closes. What the
 * user typed and picked stays with the session for the next opening. The form's work runs on the
 * domain's serial executor, in the tasks the view's calls make.
 */
public class NewConversationViewModel {
    static final int MINIMUM_DESCRIPTION_LENGTH = 10;

    final TextWidget inputText = new TextWidget(true, MINIMUM_DESCRIPTION_LENGTH);
    final TextWidget nameField;
    final EmailWidget emailField;
    final AttachmentWidget draftHolder = new AttachmentWidget();
    /** The form's footer: its progress. */
    final ProgressWidget footer = new ProgressWidget();
    final ProfileFormWidget profileForm = new ProfileFormWidget();
    final WeakReference<NewConversationView> viewRef;
    final SettingsDM config;
    final Repository repository = new Repository();
    final NewConversationFormBinder binder;
    final Domain domain;
    final ConversationSession session;
    /**
     * Seeded from showSearchOnNewConversation; volatile, so a value written on one thread is seen
     * when isSearchActive reads it on another.
     */
    volatile boolean searchActive;

    public NewConversationViewModel(Domain domain, ConversationSession session, NewConversationView view) {
        this.domain = domain;
        this.session = session;
        this.viewRef = new WeakReference<>(view);
        config = domain.getSettings();
        searchActive = config.getBoolean("showSearchOnNewConversation");
        profileForm.setVisible(!config.getBoolean("hideNameAndEmail"));
        // These two read profileForm's visibility, so it must be set first. With hideNameAndEmail
        // on, email gets false whatever requireEmail says.
        nameField = new TextWidget(profileForm.isVisible(), 0);
        emailField = new EmailWidget(profileForm.isVisible() && config.getBoolean("requireEmail"));
        // Restores what the user typed and picked last time; updateReply and updateDraft write
        // these values back to the session.
        inputText.setText(session.draftDescription);
        draftHolder.setDraft(session.draftImage);
        PlatformCheck startButton = new PlatformCheck();
        startButton.setVisible(true);
        PlatformCheck attachmentButton = new PlatformCheck();
        // Reads the draft restored just above, so the button starts hidden when an image is
        // already attached or attachments are disabled.
        attachmentButton.setVisible(!config.getBoolean("disableAttachment") && draftHolder.getDraft() == null);
        binder = new NewConversationFormBinder(view, domain);
        binder.setDescriptionWidget(inputText);
        binder.setNameWidget(nameField);
        binder.setEmailWidget(emailField);
        binder.setAttachmentWidget(draftHolder);
        binder.setProgressWidget(footer);
        binder.setStartButtonWidget(startButton);
        binder.setAttachmentButtonWidget(attachmentButton);
        binder.setProfileFormWidget(profileForm);
        // Runs only after every widget is set, so the view's first state is complete.
        binder.refreshAll();
    }

    public void setDescription(String text) {
        domain.runSerial(new UpdateReplyTask(this, text));
    }

    public void setName(String name) {
        domain.runSerial(new SetNameTask(this, name));
    }

    public void setEmail(String email) {
        domain.runSerial(new SetEmailTask(this, email));
    }

    public void setImage(ImageAttachment image) {
        domain.runSerial(new SetDraftAndRefreshTask(this, image));
    }

    /** Start: search first (when on), else start the conversation. */
    public void startConversation(boolean search) {
        domain.runSerial(new StartConversationTask(this, search));
    }

    boolean isSearchActive() {
        return searchActive;
    }

    /** The fields are right (their errors show otherwise) and no conversation is being started. */
    boolean isReady() {
        // &= instead of && makes every validate run, so each invalid field shows its error, not
        // just the first. Name and email count only while the profile form shows.
        boolean ready = inputText.validate();
        if (profileForm.isVisible()) {
            ready &= nameField.validate();
            ready &= emailField.validate();
        }
        // A visible footer means a start is in progress, so another start is refused until
        // createConversation's finally hides it.
        return ready && !footer.isVisible();
    }

    /**
     * Starts the conversation for the form, searches its earlier ones, keeps its draft with the
     * session.
     */
    class Repository {
        /** The search leaves out the hidden conversations (those closed before this device had them). */
        volatile boolean excludeHidden;
        /** The search takes only conversations in this state (IssueState's number), 0: any. */
        volatile int status;

        void refreshConversations() {
            session.load();
        }

        void setFlag(boolean excludeHidden) {
            this.excludeHidden = excludeHidden;
        }

        void setStatus(int status) {
            this.status = status;
        }

        /** The user's stored conversations with a message that holds the text (any case). */
        ArrayList<Conversation> searchConversations(String text) {
            // Reloads the session first, so the search sees the conversations stored now.
            refreshConversations();
            ArrayList<Conversation> found = new ArrayList<>();
            // The text and each body are lowercased with Locale.ROOT, so case is ignored: " Login
            // " becomes "login" and matches "LOGIN failed". A blank text trims to "", which every
            // non-null body contains.
            String query = text.trim().toLowerCase(Locale.ROOT);
            for (Conversation conversation : session.getFetchedConversations()) {
                // Hidden conversations are skipped only while excludeHidden is set; the state
                // filter applies only when status isn't 0.
                if ((conversation.isHidden() && excludeHidden) || (status != 0 && conversation.issueState.getValue() != status)) {
                    continue;
                }
                for (Message message : conversation.platform.getConversationStore().getMessages(conversation.localId)) {
                    if (message.body != null && message.body.toLowerCase(Locale.ROOT).contains(query)) {
                        found.add(conversation);
                        // Stops at the first match, so each conversation is added at most once.
                        break;
                    }
                }
            }
            return found;
        }

        /**
         * Starts the conversation; then its image follows, the draft goes and the conversation
         * opens. A refused user hears of it; other failures show.
         */
        void createConversation(String description, String email, String name, ImageAttachment draft) {
            try {
                Conversation conversation = session.createConversation(description, email, name);
                // The image goes in its own serial task once the conversation exists; with no
                // draft, nothing is queued.
                if (draft != null) {
                    domain.runSerial(new SendDraftTask(NewConversationViewModel.this));
                }
                // Cleared only after createConversation returned. On failure the draft stays, so a
                // reopened form still shows it.
                session.draftDescription = null;
                session.draftImage = null;
                domain.runOnUI(new OpenConversationTask(NewConversationViewModel.this, conversation.localId));
            } catch (RootAPIException e) {
                // Only these two refused-auth types take this branch; every other RootAPIException
                // goes to the error view.
                if (e.exceptionType == NetworkException.INVALID_AUTH_TOKEN || e.exceptionType == NetworkException.AUTH_TOKEN_NOT_PROVIDED) {
                    domain.runOnUI(new NotifyAuthFailureOnUiTask(NewConversationViewModel.this));
                } else {
                    domain.runOnUI(new ShowErrorTask(NewConversationViewModel.this, e));
                }
            } finally {
                // Runs on success and on every failure, including exceptions not caught here, so
                // isReady stops blocking a new start.
                footer.setVisible(false);
            }
        }

        /** The conversation just started. */
        Conversation getActiveConversation() {
            return session.getActiveConversation();
        }

        void execute(DomainTask task) {
            // Hands the task to the UI thread, not to the serial executor that the form's own
            // tasks use.
            domain.runOnUI(task);
        }

        void updateReply(TextWidget description) {
            // Kept in the session so the next view model for it restores the value in its
            // constructor.
            session.draftDescription = description.getText();
        }

        void updateDraft(AttachmentWidget image) {
            session.draftImage = image.getDraft();
        }
    }
}
