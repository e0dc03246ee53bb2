/*
 * Pairs a response code with a log message. isSuccess compares the code with
 * IabHelper.BILLING_RESPONSE_RESULT_OK, and toString gives text such as "message (response 7)".
 */
package com.privera.android.horque.iab;

/**
 * The outcome of a billing operation: the service's response code (0 is success) or one of
 * IabHelper's own negative codes, with a message for the log.
 */
public class IabResult {
    /**
     * The field is public and not final, so callers can change it after construction. isSuccess
     * and getResponse read the current value.
     */
    public int response;
    private final String message;

    public IabResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public int getResponse() {
        return response;
    }

    public boolean isSuccess() {
        return response == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    @Override
    public String toString() {
        return message + " (response " + response + ")";
    }
}
