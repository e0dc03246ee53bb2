/*
 * The user's image message. send reads the file at the attachment path and posts it through
 * UserMessage.post as two extra form fields: file_name and the Base64 file bytes. A failed read
 * stops before any request is made, and a successful post marks the message SENT, as for a text
 * reply.
 */
package com.helpshift.conversation.activeconversation.message;

import android.util.Base64;

import com.helpshift.common.exception.NetworkException;
import com.helpshift.common.exception.RootAPIException;
import com.helpshift.common.platform.Platform;
import com.helpshift.conversation.controller.Conversation;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

/**
 * An image the user sends, with its text; its attachment is the image's local path. The image
 * goes with the message, Base64 in the form.
 */
public class ScreenshotMessage extends UserMessage implements UploadableMessageDM {
    public ScreenshotMessage() {
        super(MessageType.SCREENSHOT);
    }

    @Override
    public void send(Platform platform, Conversation conversation) {
        upload(conversation, platform, attachment, new File(attachment).getName());
    }

    /**
     * A file that can't be read fails for good (NON_RETRIABLE).
     */
    @Override
    public void upload(Conversation conversation, Platform platform, String localPath, String fileName) {
        HashMap<String, String> file = new HashMap<>();
        file.put("file_name", fileName);
        try {
            // NO_WRAP keeps the Base64 text on one line, with no line breaks.
            file.put("file", Base64.encodeToString(read(new File(localPath)), Base64.NO_WRAP));
        } catch (IOException e) {
            throw new RootAPIException(e, NetworkException.NON_RETRIABLE, 0);
        }
        // Passed as the extra map, which post adds last, so these two fields replace any fields of
        // the same name.
        post(platform, conversation, file);
    }

    private static byte[] read(File file) throws IOException {
        // Sized from the file's length at this moment; bytes added to the file later are not read.
        byte[] bytes = new byte[(int) file.length()];
        InputStream in = new FileInputStream(file);
        try {
            for (int n = 0; n < bytes.length; ) {
                // read may return fewer bytes than asked for, so the loop continues until the
                // array is full; -1 means the file ended early.
                int read = in.read(bytes, n, bytes.length - n);
                if (read < 0) {
                    throw new IOException("file shrank: " + file);
                }
                n += read;
            }
        } finally {
            in.close();
        }
        return bytes;
    }
}
