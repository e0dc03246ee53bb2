/*
 * Mutable record for one user: the local id and the profile id start null and are filled in later,
 * while the identifier and email are fixed.
 */
package com.helpshift.account.domainmodel;

/**
 * A user of the support backend on this device: its local id, identifier and email, and the
 * backend's profile id once the user is set up.
 */
public class Account {
    public Long id;
    public final String identifier;
    public final String email;
    public String profileId;

    public Account(String identifier, String email) {
        this.identifier = identifier;
        this.email = email;
    }

    public Long getId() {
        return id;
    }
}
