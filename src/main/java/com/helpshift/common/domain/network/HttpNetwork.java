/*
 * Builds the request URL from the domain's host and a fixed path, adds the platform id and, when
 * flagged, Basic credentials, then hands off to Platform.makeRequest. Parameters are form-encoded
 * once and placed by method.
 */
package com.helpshift.common.domain.network;

import android.util.Base64;

import com.helpshift.common.domain.Domain;
import com.helpshift.common.platform.Platform;
import com.helpshift.common.platform.network.RequestData;
import com.helpshift.common.platform.network.Response;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * The innermost layer: sends the request over HTTP to a path of the install domain, parameters
 * in the query (GET) or as a form body, the app's credentials when the request is authenticated.
 * Loopback domains speak plain http, all others https.
 */
abstract class HttpNetwork implements Network {
    private final String method;
    private final String path;
    private final Domain domain;
    private final Platform platform;

    HttpNetwork(String method, String path, Domain domain, Platform platform) {
        this.method = method;
        this.path = path;
        this.domain = domain;
        this.platform = platform;
    }

    @Override
    public Response makeRequest(RequestData data) {
        String form = encode(data.params);
        String hostName = domain.host.replaceFirst(":[0-9]*$", "");
        boolean loopback = hostName.equals("localhost") || hostName.startsWith("127.");
        // The port is kept in the URL, because the full host is used here, not the stripped name.
        String url = (loopback ? "http://" : "https://") + domain.host + path;
        // Copies the caller's headers, so the added ones never reach the caller's map.
        Map<String, String> headers = new HashMap<>(data.headers);
        headers.put("X-Platform-Id", domain.appId);
        if (data.authenticated) {
            // The API key is the user name with an empty password, as "key:". NO_WRAP keeps the
            // encoded value free of a newline that would break the header.
            String credentials = Base64.encodeToString((domain.apiKey + ":").getBytes(), Base64.NO_WRAP);
            headers.put("Authorization", "Basic " + credentials);
        }
        if (method.equals("GET")) {
            // A GET sends no body; "?" is added only when at least one parameter is present.
            return platform.makeRequest(method, form.isEmpty() ? url : url + "?" + form, null, headers);
        }
        // Other methods carry the form as the body, even when it is empty.
        return platform.makeRequest(method, url, form, headers);
    }

    private static String encode(Map<String, String> params) {
        StringBuilder form = new StringBuilder();
        try {
            for (Map.Entry<String, String> param : params.entrySet()) {
                // A null value drops the whole parameter, key and all.
                if (param.getValue() == null) {
                    continue;
                }
                // An "&" goes before every pair but the first. Example: {a: "x y", b: null}
                // encodes as "a=x+y", since URLEncoder turns a space into "+".
                form.append(form.length() == 0 ? "" : "&")
                        .append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(param.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this branch is not expected
            // to run.
            throw new IllegalStateException(e);
        }
        return form.toString();
    }
}
