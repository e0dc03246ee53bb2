package com.helpshift.conversation.controller;

import com.helpshift.conversation.activeconversation.message.Message;
import com.helpshift.conversation.activeconversation.message.UploadableMessageDM;

/**
 * The message must be an UploadableMessageDM, or execute throws ClassCastException.
 */
class AttachmentTask extends com.helpshift.common.domain.DomainTask {
    final Conversation conversation;
    final Message message;
    final String localPath;
    final String fileName;

    AttachmentTask(Conversation conversation, Message message,
                   String localPath, String fileName) {
        this.conversation = conversation;
        this.message = message;
        this.localPath = localPath;
        this.fileName = fileName;
    }

    /**
     * The upload is given the local path and file name captured when the task was created.
     */
    @Override
    public void execute() {
        ((UploadableMessageDM) message).upload(conversation,
                conversation.platform, localPath, fileName);
    }
}
