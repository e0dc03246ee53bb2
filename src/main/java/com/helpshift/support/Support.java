/*
 * Static entry points over Core. Each looks up Core.get(); when that is null, it logs a warning
 * and returns with no effect (0 for the count). Options are written into the domain settings
 * before the activity starts, so the screen reads them. The FAQ calls flag the intent with FAQS,
 * so SupportActivity opens FaqFragment with the extras as its arguments; showConversation opens
 * the user setup instead. The delegate sits in a static field that SupportActivity reads to report
 * session start and end.
 */
package com.helpshift.support;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.helpshift.Core;
import com.helpshift.conversation.inbox.ConversationSession;
import com.helpshift.delegate.AuthenticationFailureReason;
import com.helpshift.HelpshiftUser;

import java.io.File;
import java.util.Map;

/**
 * The support SDK's public API: the FAQ and conversation screens, the unread count and the
 * delegate that hears about sessions.
 */
public class Support {
    private static final String TAG = "Helpshift";

    /**
     * One delegate for the whole process; each setDelegate replaces it, and null clears it.
     */
    static Delegate delegate;

    /**
     * Hears about the SDK's events.
     */
    public interface Delegate {
        /** A support session began. */
        void sessionBegan();

        /** The support session ended. */
        void sessionEnded();

        /** Notifications arrived: the unread count. */
        void didReceiveNotification(int count);

        /** A new conversation started with this message. */
        void newConversationStarted(String message);

        /** The user replied in the conversation. */
        void userRepliedToConversation(String message);

        /** The conversation ended. */
        void conversationEnded();

        /** The user rated the conversation. */
        void userCompletedCustomerSatisfactionSurvey(int rating, String feedback);

        /** The backend refused the user's authentication. */
        void authenticationFailed(HelpshiftUser user, AuthenticationFailureReason reason);

        /** The user sent an attachment. */
        void userSentAttachment(File attachment);
    }

    public static void setDelegate(Delegate supportDelegate) {
        delegate = supportDelegate;
    }

    /** The delegate, or null. */
    public static Delegate getDelegate() {
        return delegate;
    }

    /**
     * Opens the support screen on the FAQs: their sections and questions.
     */
    public static void showFAQs(Activity activity, Map<String, Object> options) {
        showFaqScreen(activity, new Intent(activity, SupportActivity.class).putExtra(FaqFragment.FAQS, true), options);
    }

    /**
     * Opens the support screen on the questions of one FAQ section.
     */
    public static void showFAQSection(Activity activity, String sectionPublishId, Map<String, Object> options) {
        // FaqFragment compares SECTION with each section's id and lists only the match.
        showFaqScreen(activity, new Intent(activity, SupportActivity.class).putExtra(FaqFragment.FAQS, true)
                .putExtra(FaqFragment.SECTION, sectionPublishId), options);
    }

    private static void showFaqScreen(Activity activity, Intent intent, Map<String, Object> options) {
        Core core = Core.get();
        if (core == null) {
            Log.w(TAG, "showFAQs: the SDK is not installed");
            return;
        }
        // Must come before startActivity, so the screen sees these options, such as
        // enableContactUs.
        core.domain.getSettings().setApiOptions(options);
        activity.startActivity(intent);
    }

    /**
     * Keeps the options in the SDK's settings, starts the user's setup and opens the support
     * screen, which shows the setup until it completes.
     */
    public static void showConversation(Activity activity, Map<String, Object> options) {
        Core core = Core.get();
        if (core == null) {
            Log.w(TAG, "showConversation: the SDK is not installed");
            return;
        }
        core.domain.getSettings().setApiOptions(options);
        // Setup starts before the screen opens, so it can run while the activity comes up.
        core.userSetupManager.startSetup();
        activity.startActivity(new Intent(activity, SupportActivity.class));
    }

    /**
     * The active user's messages from support not read yet, as stored; then syncs the user's
     * conversations in the background, and the delegate hears of each new message (didReceiveNotification).
     */
    public static int getNotificationCount() {
        Core core = Core.get();
        if (core == null) {
            Log.w(TAG, "getNotificationCount: the SDK is not installed");
            return 0;
        }
        ConversationSession session = core.conversationManager.getActiveConversation();
        // sync is only started here; the count returned is the one stored at this moment.
        session.sync();
        return session.getUnreadCount();
    }
}
