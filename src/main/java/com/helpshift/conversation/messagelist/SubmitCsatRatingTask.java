/*
 * Submits a satisfaction rating and feedback on the conversation passed in at construction, not on
 * the presenter's current one, after logging both values at debug level.
 */
package com.helpshift.conversation.messagelist;

import com.helpshift.common.domain.DomainTask;
import com.helpshift.conversation.controller.Conversation;
import com.helpshift.util.Logger;

class SubmitCsatRatingTask extends DomainTask {
    final ConversationScreenModel viewModel;
    final int rating;
    final String feedback;
    final Conversation conversation;

    SubmitCsatRatingTask(ConversationScreenModel viewModel, int rating, String feedback, Conversation conversation) {
        this.viewModel = viewModel;
        this.rating = rating;
        this.feedback = feedback;
        this.conversation = conversation;
    }

    @Override
    public void run() {
        Logger.debug("Helpshift_ConvVM", "Sending CSAT rating : " + rating + ", feedback: " + feedback);
        // The captured conversation gets the rating even if the presenter's current conversation
        // has changed before this runs.
        conversation.submitCsat(rating, feedback);
    }
}
