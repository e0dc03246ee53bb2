/*
 * Holds a backend reply's HTTP status code and body text, both fixed when the object is made.
 */
package com.helpshift.common.platform.network;

/**
 * The backend's answer: its status code and body.
 */
public class Response {
    public final int status;
    public final String body;

    public Response(int status, String body) {
        this.status = status;
        this.body = body;
    }
}
