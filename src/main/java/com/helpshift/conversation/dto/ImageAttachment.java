/*
 * A plain, mutable holder of a picked image's local path and pixel size.
 */
package com.helpshift.conversation.dto;

/**
 * An image the user picked to send.
 */
public class ImageAttachment {
    /** The image's local path. */
    public String path;
    public int width;
    public int height;
}
