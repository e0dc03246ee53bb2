/*
 * An immutable pair of identifier and email; the email may be null, as it is for the anonymous
 * account.
 */
package com.helpshift;

/**
 * A user of the support SDK: an identifier and an email.
 */
public class HelpshiftUser {
    public final String identifier;
    public final String email;

    public HelpshiftUser(String identifier, String email) {
        this.identifier = identifier;
        this.email = email;
    }
}
