/*
 * Builds a new map on each call holding the account's identifier, email and profile id under uid,
 * email and profile-id; null fields stay as null values.
 */
package com.helpshift.common.domain.network;

import com.helpshift.account.domainmodel.Account;

import java.util.HashMap;

/**
 * The parameters that name a user to the backend.
 */
public class RequestParams {
    public static HashMap<String, String> forAccount(Account account) {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", account.identifier);
        params.put("email", account.email);
        params.put("profile-id", account.profileId);
        return params;
    }
}
