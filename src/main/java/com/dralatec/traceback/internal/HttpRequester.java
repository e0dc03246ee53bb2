package com.dralatec.traceback.internal;

import com.dralatec.traceback.LogUtils;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The SDK's HTTP calls to its backend.
 */
public final class HttpRequester {

    private static final int TIMEOUT_MILLIS = 15000;

    /** GETs the url; null when the server can't be reached. */
    public static CallRecord fetch(String url) {
        return call(url, null);
    }

    /** POSTs the JSON to the url; null when the server can't be reached. */
    public static CallRecord postJson(JSONObject json, String url) {
        return call(url, json.toString());
    }

    public static String extractBody(CallRecord record) {
        return record.getJson();
    }

    private static CallRecord call(String url, String body) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            if (body != null) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                OutputStream out = connection.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            int code = connection.getResponseCode();
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            String text = in == null ? "" : read(in);
            return new CallRecord(text, code, connection.getResponseMessage(), System.currentTimeMillis());
        } catch (Exception e) {
            LogUtils.LogError("HttpRequester", "Request to " + url + " failed", e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        return bytes.toString("UTF-8");
    }
}
