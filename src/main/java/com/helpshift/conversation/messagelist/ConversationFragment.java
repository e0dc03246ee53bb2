/*
 * Draws the conversation screen and carries the user's taps to the view model, which answers
 * through the ConversationView callbacks below. onViewCreated wires the views and builds the
 * presenter and view model over the active account. It also registers a connectivity receiver,
 * which onDestroyView removes. Every timeline change posts a Show with a copy of the view model's
 * message list to the main thread, where the adapter's list is replaced and redrawn whole. One
 * Click listener dispatches all fixed buttons by view id or tag, while each row gets its own
 * listeners for options, review and reply-to.
 */
package com.helpshift.conversation.messagelist;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.helpshift.Core;
import com.helpshift.R;
import com.helpshift.account.domainmodel.Account;
import com.helpshift.conversation.activeconversation.message.CollapsedMessage;
import com.helpshift.conversation.activeconversation.message.ConversationFooterState;
import com.helpshift.conversation.activeconversation.message.HistoryLoadingState;
import com.helpshift.conversation.activeconversation.message.Message;
import com.helpshift.conversation.activeconversation.message.OptionMessage;
import com.helpshift.conversation.activeconversation.message.ReviewRequestMessage;
import com.helpshift.conversation.activeconversation.message.SectionMessage;
import com.helpshift.conversation.activeconversation.message.SpecialMessage;
import com.helpshift.conversation.activeconversation.message.UserMessage;
import com.helpshift.conversation.activeconversation.message.UserMessageState;
import com.helpshift.conversation.activeconversation.message.input.Input;
import com.helpshift.conversation.activeconversation.message.input.OptionInput;
import com.helpshift.conversation.activeconversation.message.input.TextInput;
import com.helpshift.conversation.controller.ConversationPresenter;
import com.helpshift.conversation.controller.ConversationView;
import com.helpshift.conversation.dto.ImageAttachment;
import com.helpshift.conversation.loaders.AccountConversationFetcher;
import com.helpshift.conversation.loaders.ConversationSyncer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The support screen's conversation: the account's conversations (the newest open one last) with
 * the reply bar and its footers. With no open conversation it gives way to a new one: a fresh
 * conversation in the chat (the setting "conversationalIssueFiling", greeting and pre-issue), or
 * the new-conversation form.
 */
public class ConversationFragment extends Fragment implements ConversationView, TimelineListener {
    /** Argument: start a fresh conversation in the chat. */
    public static final String START_FRESH = "startFresh";
    /**
     * Request code of the image picker; onActivityResult handles only results that carry it.
     */
    static final int PICK_IMAGE = 1;
    /** The messages of the first page. */
    static final long MESSAGE_COUNT = 100;

    /**
     * Set in onViewCreated; every listener below calls through it, so none may fire before that.
     */
    ConversationViewModel viewModel;
    ConversationPresenter presenter;
    /**
     * Timeline redraws and OpenFresh are posted here, so they run on the main thread after the
     * work already under way there.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Adapter adapter = new Adapter();
    /**
     * Registered in onViewCreated and unregistered in onDestroyView, so there is one registration
     * per view.
     */
    private final Receiver receiver = new Receiver();
    private RecyclerView list;
    private TextView history, networkError, validationError, footerMessage, reply;
    private View footer, ratings, resolution, replyBar, attach, jumper;
    private Button send, skip;
    /**
     * The last connection state seen. Starting at true means the first change reported can only be
     * a change to offline.
     */
    private boolean online = true;
    /** The support message the next reply answers, or null. */
    Message replyTarget;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.hs__conversation_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        list = view.findViewById(R.id.hs__messages_list);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        list.setAdapter(adapter);
        list.addOnScrollListener(new ScrollListener());
        history = view.findViewById(R.id.hs__history_loading);
        networkError = view.findViewById(R.id.hs__network_error);
        validationError = view.findViewById(R.id.hs__validation_error);
        footer = view.findViewById(R.id.hs__footer);
        footerMessage = view.findViewById(R.id.hs__footer_message);
        ratings = view.findViewById(R.id.hs__csat_rating);
        resolution = view.findViewById(R.id.hs__resolution_question);
        replyBar = view.findViewById(R.id.hs__reply_bar);
        attach = view.findViewById(R.id.hs__attach);
        jumper = view.findViewById(R.id.hs__scroll_jumper);
        reply = view.findViewById(R.id.hs__reply);
        send = view.findViewById(R.id.hs__send);
        skip = view.findViewById(R.id.hs__skip);
        Click click = new Click();
        // All fixed buttons share one Click, which tells them apart by id.
        for (int id : new int[]{R.id.hs__history_loading, R.id.hs__network_error, R.id.hs__new_conversation,
                R.id.hs__resolution_yes, R.id.hs__resolution_no, R.id.hs__attach, R.id.hs__scroll_jumper, R.id.hs__send, R.id.hs__skip}) {
            view.findViewById(id).setOnClickListener(click);
        }
        // Rating buttons 1 to 5 carry their rating as an Integer tag. Click checks that tag before
        // any id, because these buttons are made in code without an id of their own.
        for (int rating = 1; rating <= 5; rating++) {
            Button button = new Button(getActivity());
            button.setText(String.valueOf(rating));
            button.setTag(rating);
            button.setOnClickListener(click);
            ((ViewGroup) ratings).addView(button);
        }
        // Every edit of the reply is reported to the view model.
        reply.addTextChangedListener(new ReplyWatcher());

        Core core = Core.get();
        Account account = core.accountManager.getActiveAccount();
        // The presenter reads the active account's conversations through a fetcher whose first
        // page holds MESSAGE_COUNT messages. They are loaded before the view model is built from
        // the presenter.
        presenter = new ConversationPresenter(core.platform, core.domain, account, new AccountConversationFetcher(core.platform,
                account, new ConversationSyncer(core.platform, core.domain, account), MESSAGE_COUNT));
        presenter.loadConversations();
        // False when the fragment has no arguments.
        boolean startFresh = getArguments() != null && getArguments().getBoolean(START_FRESH);
        viewModel = new ConversationViewModel(core.platform, core.conversationManager.getActiveConversation(),
                core.platform.getConversationStore(), presenter, this, startFresh, savedInstanceState != null);
        viewModel.onViewReady();
        getActivity().registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        // When offline at start, the receiver is called directly. It reads the state itself, so
        // the null intent isn't used, and online flips to false.
        if (!core.platform.isOnline()) {
            receiver.onReceive(getActivity(), null);
        }
    }

    @Override
    public void onDestroyView() {
        // The receiver is unregistered first, so no connectivity change reaches the view model
        // after onViewDestroyed.
        getActivity().unregisterReceiver(receiver);
        viewModel.onViewDestroyed();
        super.onDestroyView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled picks, other requests and results without data are ignored.
        if (requestCode == PICK_IMAGE && resultCode == Activity.RESULT_OK && data != null) {
            ImageAttachment image = copyImage(getActivity(), data.getData());
            if (image != null) {
                viewModel.sendAttachment(image);
            }
        }
    }

    /** The picked image, copied to the app's cache (its size read), or null when unreadable. */
    static ImageAttachment copyImage(Context context, Uri uri) {
        // The copy's name carries the current time, so each pick gets its own file; the .png
        // ending is used whatever the content is.
        File file = new File(context.getCacheDir(), "hs-image-" + System.currentTimeMillis() + ".png");
        // Any IOException or RuntimeException during the copy, including one from a null stream,
        // gives null, and then no attachment is sent.
        try {
            InputStream in = context.getContentResolver().openInputStream(uri);
            OutputStream out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            in.close();
            out.close();
        } catch (IOException | RuntimeException e) {
            return null;
        }
        BitmapFactory.Options size = new BitmapFactory.Options();
        // Reads only the image's bounds, without decoding its pixels; width and height are
        // whatever the decoder reports.
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), size);
        ImageAttachment image = new ImageAttachment();
        image.path = file.getPath();
        image.width = size.outWidth;
        image.height = size.outHeight;
        return image;
    }

    /** What the row shows of the message. */
    String describe(Message message) {
        if (message instanceof SectionMessage) {
            // Section rows show the title and body joined by a middle dot.
            return ((SectionMessage) message).title + " · " + message.body;
        }
        // Falls back from the body to the attachment, then to an empty string, so the body used
        // below is never null.
        String body = message.body != null ? message.body : message.attachment != null ? message.attachment : "";
        // Example: a collapsed message of 3 notices shows the more-notices text with the body and
        // 3, while a count of 1 falls through to the plain cases.
        if (message instanceof CollapsedMessage && ((CollapsedMessage) message).collapsedCount > 1) {
            return getString(R.string.hs__more_notices, body, ((CollapsedMessage) message).collapsedCount);
        }
        if (message instanceof UserMessage) {
            // The user's own messages show the sending text until their state is SENT.
            return ((UserMessage) message).state == UserMessageState.SENT ? body : getString(R.string.hs__sending, body);
        }
        // The conversation count is checked first, so getCurrentConversation isn't asked for when
        // no conversation is loaded.
        boolean named = presenter.getConversations().size() > 0 && presenter.getCurrentConversation().agentNameVisible;
        // Example: author "Support", body "Hi" and visible names give "Support: Hi". Special
        // messages and messages without an author show the body alone.
        return named && message.author != null && !(message instanceof SpecialMessage) ? message.author + ": " + body : body;
    }

    /** The timeline changed: the list shows it as it is now (at the end, if it showed the end). */
    void showTimeline() {
        // The copy is taken now, on the calling thread, and Show applies it later on the main
        // thread. Later edits of messageList therefore don't touch what the adapter holds.
        handler.post(new Show(viewModel.messageList.copyMessages()));
    }

    @Override
    public void onDataChanged() {
        showTimeline();
    }

    @Override
    public void onFooterChanged() {
        showTimeline();
    }

    @Override
    public void updateMessages(int from, int count) {
        // The range is ignored: every change redraws the whole list.
        showTimeline();
    }

    @Override
    public void appendMessages(int from, int count) {
        showTimeline();
    }

    @Override
    public void onNoPinnedMessage() {
    }

    @Override
    public void onPinnedMessagePresent() {
    }

    @Override
    public void notifyRefreshList() {
        showTimeline();
    }

    @Override
    public void setReply(String text) {
        reply.setText(text);
    }

    @Override
    public String getReply() {
        return reply.getText().toString();
    }

    @Override
    public void enableSendReplyButton() {
        send.setEnabled(true);
    }

    @Override
    public void disableSendReplyButton() {
        send.setEnabled(false);
    }

    @Override
    public void showSendReplyUI() {
        replyBar.setVisibility(View.VISIBLE);
        // With a reply target, the hint names the target's body. The input type goes back to free
        // multi-line text, since showInput may have set number or email.
        reply.setHint(replyTarget != null ? getString(R.string.hs__reply_to, replyTarget.body) : getString(R.string.hs__reply_hint));
        reply.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        // The skip button belongs to bot questions only.
        skip.setVisibility(View.GONE);
    }

    @Override
    public void hideSendReplyUI() {
        replyBar.setVisibility(View.GONE);
    }

    /** A bot's question: a text one in the reply bar (skippable unless required); options show in the list. */
    @Override
    public void showInput(Input input) {
        // Options show as buttons in their own row, so the reply bar hides for them.
        replyBar.setVisibility(input instanceof OptionInput ? View.GONE : View.VISIBLE);
        if (input instanceof TextInput) {
            TextInput text = (TextInput) input;
            reply.setHint(text.placeholder);
            // Example: NUMBER gives a numeric keyboard, EMAIL an email text field, and any other
            // type plain text.
            reply.setInputType(text.inputType == TextInput.NUMBER ? InputType.TYPE_CLASS_NUMBER
                    : text.inputType == TextInput.EMAIL ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                    : InputType.TYPE_CLASS_TEXT);
        }
        // The label is set even when the button stays hidden.
        skip.setText(input.skipLabel);
        // Shown only for a text question that isn't required.
        skip.setVisibility(input instanceof TextInput && !input.required ? View.VISIBLE : View.GONE);
    }

    @Override
    public void hideSkipButton() {
        skip.setVisibility(View.GONE);
    }

    @Override
    public void showConversationResolutionQuestionUI() {
        resolution.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideConversationResolutionQuestionUI() {
        resolution.setVisibility(View.GONE);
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
    public void showScrollJumperView(boolean newMessage) {
        ((Button) jumper).setText(newMessage ? R.string.hs__jump_to_new_messages : R.string.hs__jump_to_newest);
        jumper.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideScrollJumperView() {
        jumper.setVisibility(View.GONE);
    }

    @Override
    public void updateConversationFooterState(ConversationFooterState state) {
        // Example: CSAT_RATING shows the rate text, the rating buttons and the new-conversation
        // button. CONVERSATION_ENDED_MESSAGE shows the resolution-requested text with neither
        // button. Any other state except NONE shows the ended text with the new-conversation
        // button.
        footer.setVisibility(state == ConversationFooterState.NONE ? View.GONE : View.VISIBLE);
        footerMessage.setText(state == ConversationFooterState.CSAT_RATING ? R.string.hs__rate_conversation
                : state == ConversationFooterState.CONVERSATION_ENDED_MESSAGE ? R.string.hs__resolution_requested
                : R.string.hs__conversation_ended);
        ratings.setVisibility(state == ConversationFooterState.CSAT_RATING ? View.VISIBLE : View.GONE);
        footer.findViewById(R.id.hs__new_conversation).setVisibility(
                state == ConversationFooterState.CONVERSATION_ENDED_MESSAGE ? View.GONE : View.VISIBLE);
    }

    @Override
    public void updateHistoryLoadingState(HistoryLoadingState state) {
        history.setVisibility(state == HistoryLoadingState.NONE ? View.GONE : View.VISIBLE);
        history.setText(state == HistoryLoadingState.LOADING ? R.string.hs__loading_history
                : state == HistoryLoadingState.ERROR ? R.string.hs__history_failed : R.string.hs__load_history);
        // The state is kept as the view's tag, so Click ignores taps while it is LOADING.
        history.setTag(state);
    }

    @Override
    public void onAuthenticationFailure() {
        Toast.makeText(getActivity(), R.string.hs__authentication_failed, Toast.LENGTH_LONG).show();
        // The whole activity closes after the toast, not only this screen.
        getActivity().finish();
    }

    @Override
    public void openAppReviewStore(String url) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    @Override
    public void scrollToBottom() {
        // Scrolls only when there is a row, but always tells the view model it is at the bottom.
        if (adapter.getItemCount() > 0) {
            list.scrollToPosition(adapter.getItemCount() - 1);
        }
        viewModel.onScrolled(true);
    }

    @Override
    public void hideKeyboard() {
        InputMethodManager keyboard = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        keyboard.hideSoftInputFromWindow(reply.getWindowToken(), 0);
    }

    @Override
    public void openFreshConversationScreen() {
        // Posted, so OpenFresh runs after the current work and checks the state again then.
        handler.post(new OpenFresh());
    }

    @Override
    public void showNetworkErrorFooter(int type) {
        // Type 1 shows the network-lost text; any other type shows the general error.
        networkError.setText(type == 1 ? R.string.hs__network_lost : R.string.hs__network_error);
        networkError.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideNetworkErrorFooter() {
        networkError.setVisibility(View.GONE);
    }

    @Override
    public void showReplyValidationFailedError(int inputType) {
        // NUMBER and EMAIL get their own text; any other type gets the general one.
        validationError.setText(inputType == TextInput.NUMBER ? R.string.hs__invalid_number
                : inputType == TextInput.EMAIL ? R.string.hs__invalid_email : R.string.hs__invalid_answer);
        validationError.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideReplyValidationFailedError() {
        validationError.setVisibility(View.GONE);
    }

    /**
     * Swaps a copied message list into the adapter on the main thread.
     */
    class Show implements Runnable {
        final List<Message> messages;

        Show(List<Message> messages) {
            this.messages = messages;
        }

        @Override
        public void run() {
            // The adapter's list is replaced, not merged, and the whole list is redrawn.
            adapter.messages = messages;
            adapter.notifyDataSetChanged();
            // Follows the end only if the view model says the user was there. An empty list skips
            // the scroll, which would otherwise ask for position -1.
            if (viewModel.atBottom && !messages.isEmpty()) {
                list.scrollToPosition(messages.size() - 1);
            }
        }
    }

    /** With no open conversation, a fresh one in the chat or the form takes the screen's place. */
    class OpenFresh implements Runnable {
        @Override
        public void run() {
            // By the time this runs, the fragment may be detached or the current conversation
            // active again; in either case nothing changes.
            if (!isAdded() || (!presenter.getConversations().isEmpty() && presenter.getCurrentConversation().isActive())) {
                return;
            }
            Fragment next = new NewConversationFragment();
            // The setting picks the chat: true gives another ConversationFragment told to start
            // fresh, while false keeps the new-conversation form.
            if (viewModel.settings.getBoolean("conversationalIssueFiling")) {
                next = new ConversationFragment();
                Bundle arguments = new Bundle();
                arguments.putBoolean(START_FRESH, true);
                next.setArguments(arguments);
            }
            // Replaces the activity's content view. commitAllowingStateLoss lets the swap go
            // through after the state was saved, where commit would throw.
            getFragmentManager().beginTransaction().replace(android.R.id.content, next).commitAllowingStateLoss();
        }
    }

    class Click implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            // Rating buttons are the only views here with an Integer tag; their rating is sent
            // with an empty comment.
            if (view.getTag() instanceof Integer) {
                viewModel.submitCsat((Integer) view.getTag(), "");
            } else if (id == R.id.hs__send && replyTarget != null) {
                viewModel.submitUserReply(replyTarget, getReply(), UUID.randomUUID().toString());
                replyTarget = null;
                setReply("");
                showSendReplyUI();
            } else if (id == R.id.hs__send) {
                viewModel.sendReply(getReply());
            } else if (id == R.id.hs__skip) {
                viewModel.onSkip();
            } else if (id == R.id.hs__attach) {
                startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK_IMAGE);
            } else if (id == R.id.hs__resolution_yes || id == R.id.hs__resolution_no) {
                viewModel.markConversationResolutionStatus(id == R.id.hs__resolution_yes);
            } else if (id == R.id.hs__new_conversation) {
                viewModel.startNewConversation();
            } else if (id == R.id.hs__scroll_jumper) {
                viewModel.onScrollJumperClicked();
            } else if (id == R.id.hs__network_error) {
                // A tap on the network footer is handled as if the connection came back.
                viewModel.onNetworkRestored();
            } else if (id == R.id.hs__history_loading && view.getTag() != HistoryLoadingState.LOADING) {
                viewModel.loadHistory();
            }
        }
    }

    /** A message's own button: an option of a bot's question, or the review support asks for. */
    class MessageAction implements View.OnClickListener {
        final Message message;
        final OptionInput.Option option;

        MessageAction(Message message, OptionInput.Option option) {
            this.message = message;
            this.option = option;
        }

        @Override
        public void onClick(View view) {
            // The casts rely on how the Adapter builds this action: an option only with an
            // OptionMessage, and no option only with an unreplied ReviewRequestMessage.
            if (option != null) {
                viewModel.removeOptionMessage((OptionMessage) message, option, false);
            } else {
                viewModel.requestReview((ReviewRequestMessage) message);
            }
        }
    }

    /** A long press on support's message: the next reply answers it. */
    class ReplyTo implements View.OnLongClickListener {
        final Message message;

        ReplyTo(Message message) {
            this.message = message;
        }

        @Override
        public boolean onLongClick(View view) {
            // The target is kept until a send uses it.
            replyTarget = message;
            showSendReplyUI();
            // Returning true consumes the long press, so no click follows it.
            return true;
        }
    }

    class ReplyWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence text, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence text, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable text) {
            // Only the finished edit is reported; the other two callbacks do nothing.
            viewModel.onReplyChanged();
        }
    }

    class ScrollListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrolled(RecyclerView view, int dx, int dy) {
            // canScrollVertically(1) is false at the end of the list. Only a change in that answer
            // reaches the view model, not every scroll step.
            boolean atBottom = !view.canScrollVertically(1);
            if (atBottom != viewModel.atBottom) {
                viewModel.onScrolled(atBottom);
            }
        }
    }

    /** The device's connection came or went. */
    class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reads the state itself, so any broadcast, or a direct call with a null intent, works
            // the same way.
            boolean nowOnline = Core.get().platform.isOnline();
            // Repeated broadcasts of the same state are ignored.
            if (nowOnline != online) {
                online = nowOnline;
                if (online) {
                    viewModel.onNetworkRestored();
                } else {
                    viewModel.onNetworkLost();
                }
            }
        }
    }

    /**
     * Holds a row's text and the container its buttons go into.
     */
    static class Row extends RecyclerView.ViewHolder {
        final TextView text;
        final LinearLayout actions;

        Row(View view) {
            super(view);
            text = view.findViewById(R.id.hs__message_text);
            actions = view.findViewById(R.id.hs__message_actions);
        }
    }

    /** The rows: the user's messages on the right (blue), support's on the left (grey), dates in the middle. */
    class Adapter extends RecyclerView.Adapter<Row> {
        /**
         * Replaced whole by Show; it starts empty, so the list has no rows before the first Show.
         */
        List<Message> messages = new ArrayList<>();

        @Override
        public Row onCreateViewHolder(ViewGroup parent, int viewType) {
            return new Row(LayoutInflater.from(parent.getContext()).inflate(R.layout.hs__message_row, parent, false));
        }

        @Override
        public void onBindViewHolder(Row row, int position) {
            Message message = messages.get(position);
            // Example: a UserMessage sits on the right in blue with white text. A special or
            // collapsed message is centred, transparent and dark grey; any other sits on the left
            // in grey with black text.
            boolean mine = message instanceof UserMessage;
            boolean special = message instanceof SpecialMessage || message instanceof CollapsedMessage;
            ((LinearLayout) row.itemView).setGravity(mine ? Gravity.END : special ? Gravity.CENTER_HORIZONTAL : Gravity.START);
            row.text.setText(describe(message));
            // An option message shows only its buttons.
            row.text.setVisibility(message instanceof OptionMessage ? View.GONE : View.VISIBLE);
            row.text.setBackgroundColor(mine ? Color.parseColor("#1565C0") : special ? Color.TRANSPARENT : Color.parseColor("#E0E0E0"));
            row.text.setTextColor(mine ? Color.WHITE : special ? Color.DKGRAY : Color.BLACK);
            // Only support's ordinary messages that have a server id can be long-pressed to
            // answer. Passing null clears a listener left over from the recycled row.
            row.text.setOnLongClickListener(!mine && !special && message.serverId != null ? new ReplyTo(message) : null);
            // Rows are recycled, so earlier buttons are cleared before new ones are added.
            row.actions.removeAllViews();
            if (message instanceof OptionMessage) {
                for (OptionInput.Option option : ((OptionMessage) message).input.options) {
                    addAction(row, option.title, new MessageAction(message, option));
                }
            } else if (message instanceof ReviewRequestMessage && !((ReviewRequestMessage) message).replied) {
                addAction(row, getString(R.string.hs__review), new MessageAction(message, null));
            }
        }

        private void addAction(Row row, String text, View.OnClickListener listener) {
            // Buttons are made in code, one per action, in list order.
            Button button = new Button(row.itemView.getContext());
            button.setText(text);
            button.setOnClickListener(listener);
            row.actions.addView(button);
        }

        @Override
        public int getItemCount() {
            return messages.size();
        }
    }
}
