package com.helpshift.common.platform;

import com.helpshift.common.platform.network.Response;

import java.util.Map;

/**
 * What the SDK's domain needs from the device: its clock, storage, connectivity and HTTP.
 */
public interface Platform {
    Device getDevice();

    AccountDAO getAccountDAO();

    boolean isOnline();

    /**
     * One HTTP exchange; the body is null for none. Throws a RootAPIException (NO_CONNECTION) when
     * the host can't be reached.
     */
    Response makeRequest(String method, String url, String body, Map<String, String> headers);

    /** Closes the storage; a later use opens it again. */
    void close();
}
