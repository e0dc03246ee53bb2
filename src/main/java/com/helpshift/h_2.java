package com.helpshift;

/**
 * A user of the support SDK: an identifier and an email.
 */
public class h_2 {
    public final String identifier;
    public final String email;

    public h_2(String identifier, String email) {
        this.identifier = identifier;
        this.email = email;
    }
}
