/*
 * Shows the new-conversation form and passes it to a NewConversationViewModel. Each field's edits
 * go to the view model through Typed, and the view model calls back through the
 * NewConversationView methods to fill fields, show or clear per-field errors, toggle the image
 * preview, progress bar and start button, and navigate. The start button, attach button, preview
 * and search-result buttons share one Click listener, which tells them apart by identity or tag.
 * An image picked under PICK_IMAGE is copied and handed to the view model, and search results are
 * rebuilt as buttons on the main thread.
 */
package com.helpshift.conversation.messagelist;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.helpshift.Core;
import com.helpshift.R;
import com.helpshift.common.exception.ExceptionType;
import com.helpshift.conversation.activeconversation.message.Message;
import com.helpshift.conversation.controller.Conversation;
import com.helpshift.conversation.dto.ImageAttachment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The new-conversation form of the support screen.
 */
public class NewConversationFragment extends Fragment implements NewConversationView {
    /**
     * Created in onViewCreated and null before it, so no click or text event can come earlier.
     */
    NewConversationViewModel viewModel;
    /**
     * Main-looper handler that moves search results onto the UI thread, whatever thread the view
     * model reports them from.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private TextView description, name, email, descriptionError, nameError, emailError, formError;
    private View profileForm, attach, progress, start;
    private ImageView preview;
    private LinearLayout results;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.hs__new_conversation_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        description = view.findViewById(R.id.hs__conversation_description);
        name = view.findViewById(R.id.hs__user_name);
        email = view.findViewById(R.id.hs__user_email);
        descriptionError = view.findViewById(R.id.hs__description_error);
        nameError = view.findViewById(R.id.hs__name_error);
        emailError = view.findViewById(R.id.hs__email_error);
        formError = view.findViewById(R.id.hs__form_error);
        profileForm = view.findViewById(R.id.hs__profile_form);
        attach = view.findViewById(R.id.hs__attach);
        progress = view.findViewById(R.id.hs__progress_bar);
        start = view.findViewById(R.id.hs__start_conversation);
        preview = view.findViewById(R.id.hs__image_preview);
        results = view.findViewById(R.id.hs__search_results);
        Core core = Core.get();
        // The view model is built only after every view is found, so callbacks it makes while
        // being built find them set; the text watchers are attached after it, so text it sets then
        // does not echo back.
        viewModel = new NewConversationViewModel(core.domain, core.conversationManager.getActiveConversation(), this);
        Click click = new Click();
        attach.setOnClickListener(click);
        start.setOnClickListener(click);
        preview.setOnClickListener(click);
        description.addTextChangedListener(new Typed(description));
        name.addTextChangedListener(new Typed(name));
        email.addTextChangedListener(new Typed(email));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful pick with data is handled: a cancelled pick changes nothing, and a
        // failed copy (null) keeps the current image.
        if (requestCode == ConversationFragment.PICK_IMAGE && resultCode == Activity.RESULT_OK && data != null) {
            ImageAttachment image = ConversationFragment.copyImage(getActivity(), data.getData());
            if (image != null) {
                viewModel.setImage(image);
            }
        }
    }

    /**
     * Skips setText when the field already shows the text, so a view model update does not fire
     * the Typed watcher again or move the cursor for the same value.
     */
    private static void show(TextView field, String text) {
        if (!field.getText().toString().equals(text)) {
            field.setText(text);
        }
    }

    /**
     * A zero resource id hides the error, leaving its old text in the hidden view; any other id
     * sets that text and shows it.
     */
    private void error(TextView view, int text) {
        if (text != 0) {
            view.setText(text);
        }
        view.setVisibility(text != 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showProfileForm() {
        profileForm.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProfileForm() {
        profileForm.setVisibility(View.GONE);
    }

    @Override
    public void setDescription(String text) {
        show(description, text);
    }

    @Override
    public void showDescriptionEmptyError() {
        error(descriptionError, R.string.hs__field_empty);
    }

    @Override
    public void showDescriptionOnlySpecialCharactersError() {
        error(descriptionError, R.string.hs__field_special_characters);
    }

    @Override
    public void showDescriptionLessThanMinimumError() {
        error(descriptionError, R.string.hs__description_too_short);
    }

    @Override
    public void clearDescriptionError() {
        error(descriptionError, 0);
    }

    @Override
    public void setName(String text) {
        show(name, text);
    }

    @Override
    public void showNameEmptyError() {
        error(nameError, R.string.hs__field_empty);
    }

    @Override
    public void showNameOnlySpecialCharactersError() {
        error(nameError, R.string.hs__field_special_characters);
    }

    @Override
    public void clearNameError() {
        error(nameError, 0);
    }

    @Override
    public void setEmail(String text) {
        show(email, text);
    }

    @Override
    public void showEmailInvalidError() {
        error(emailError, R.string.hs__invalid_email);
    }

    @Override
    public void showEmailEmptyError() {
        error(emailError, R.string.hs__field_empty);
    }

    @Override
    public void clearEmailError() {
        error(emailError, 0);
    }

    @Override
    public void setEmailRequired() {
        email.setHint(R.string.hs__email_required_hint);
    }

    @Override
    public void showImageAttachmentContainer(String path, int width, int height) {
        preview.setImageURI(Uri.fromFile(new File(path)));
        preview.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideImageAttachmentContainer() {
        preview.setVisibility(View.GONE);
    }

    @Override
    public void enableImageAttachmentClickable() {
        preview.setClickable(true);
    }

    @Override
    public void disableImageAttachmentClickable() {
        preview.setClickable(false);
    }

    @Override
    public void showImageAttachmentButton() {
        attach.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideImageAttachmentButton() {
        attach.setVisibility(View.GONE);
    }

    @Override
    public void showProgressBar() {
        progress.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgressBar() {
        progress.setVisibility(View.GONE);
    }

    @Override
    public void showStartConversationButton() {
        start.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideStartConversationButton() {
        start.setVisibility(View.GONE);
    }

    @Override
    public void gotoConversation(long conversationId) {
        // Replaces the screen's content with a ConversationFragment; commitAllowingStateLoss lets
        // this happen even after the activity saved its state.
        getFragmentManager().beginTransaction().replace(android.R.id.content, new ConversationFragment()).commitAllowingStateLoss();
    }

    @Override
    public void showConversationStartedMessage() {
        Toast.makeText(getActivity(), R.string.hs__conversation_started, Toast.LENGTH_LONG).show();
    }

    @Override
    public void exit() {
        getActivity().finish();
    }

    @Override
    public void onAuthenticationFailure() {
        Toast.makeText(getActivity(), R.string.hs__authentication_failed, Toast.LENGTH_LONG).show();
        // The toast is shown before the activity finishes.
        exit();
    }

    @Override
    public void showAttachmentPreviewScreenFromDraft(ImageAttachment draft) {
        showImageAttachmentContainer(draft.path, draft.width, draft.height);
    }

    @Override
    public void showErrorView(ExceptionType exceptionType) {
        error(formError, R.string.hs__start_failed);
    }

    /** The earlier conversations like this one, each opening the conversations, and "start anyway" (on the UI thread). */
    @Override
    public void showSearchResultFragment(ArrayList<Conversation> conversations) {
        handler.post(new ShowResults(conversations));
    }

    /**
     * Carries the list into the posted run, so showResults runs on the main thread.
     */
    class ShowResults implements Runnable {
        final ArrayList<Conversation> conversations;

        ShowResults(ArrayList<Conversation> conversations) {
            this.conversations = conversations;
        }

        @Override
        public void run() {
            showResults(conversations);
        }
    }

    private void showResults(ArrayList<Conversation> conversations) {
        // Rebuilds the results each time: the old views are removed, then a title, one button per
        // conversation and a last start-anyway button are added.
        results.removeAllViews();
        TextView title = new TextView(getActivity());
        title.setText(R.string.hs__search_results);
        results.addView(title);
        Click click = new Click();
        for (Conversation conversation : conversations) {
            // Each conversation's messages are read from its platform's conversation store on the
            // UI thread; the button shows the first message's body, or "#" and the serverId when
            // there are none, for example "#42".
            List<Message> messages = conversation.platform.getConversationStore().getMessages(conversation.localId);
            Button open = new Button(getActivity());
            open.setText(messages.isEmpty() ? "#" + conversation.serverId : messages.get(0).body);
            // The conversation is the tag, which is how Click recognises these buttons.
            open.setTag(conversation);
            open.setOnClickListener(click);
            results.addView(open);
        }
        Button anyway = new Button(getActivity());
        anyway.setText(R.string.hs__start_anyway);
        // Tagged with a string resource id, an Integer rather than a Conversation, so Click's last
        // branch takes it.
        anyway.setTag(R.string.hs__start_anyway);
        anyway.setOnClickListener(click);
        results.addView(anyway);
        results.setVisibility(View.VISIBLE);
    }

    class Click implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Buttons are matched by identity first, then by tag; anything else, the start-anyway
            // button here, hides the results and starts with false instead of true.
            if (view == start) {
                // The form error is hidden before a new attempt, so an earlier failure does not
                // stay on screen.
                error(formError, 0);
                viewModel.startConversation(true);
            } else if (view == attach) {
                startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), ConversationFragment.PICK_IMAGE);
            } else if (view == preview) {
                // Tapping the preview removes the image by passing null.
                viewModel.setImage(null);
            } else if (view.getTag() instanceof Conversation) {
                gotoConversation(((Conversation) view.getTag()).localId);
            } else {
                results.setVisibility(View.GONE);
                viewModel.startConversation(false);
            }
        }
    }

    /** The user typed in a field: the view model takes it. */
    class Typed implements TextWatcher {
        final TextView field;

        Typed(TextView field) {
            this.field = field;
        }

        @Override
        public void beforeTextChanged(CharSequence text, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence text, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable text) {
            // One watcher class serves all three fields, picked by identity; any field other than
            // description or name goes to setEmail.
            if (field == description) {
                viewModel.setDescription(text.toString());
            } else if (field == name) {
                viewModel.setName(text.toString());
            } else {
                viewModel.setEmail(text.toString());
            }
        }
    }
}
