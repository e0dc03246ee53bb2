/*
 * An attachment message typed ADMIN_IMAGE_ATTACHMENT, which keeps its parent's list refresh on
 * redaction.
 */
package com.helpshift.conversation.activeconversation.message;

/**
 * An image from support.
 */
public class AdminImageAttachmentMessageDM extends AdminAttachmentMessageDM {
    public AdminImageAttachmentMessageDM() {
        super(MessageType.ADMIN_IMAGE_ATTACHMENT);
    }
}
