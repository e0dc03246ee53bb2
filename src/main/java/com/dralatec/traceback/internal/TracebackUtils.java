/*
 * Stateless static helpers. Three parse an ad target link for a store id, an asin or a host, and
 * return null on empty or unmatched input. One gives the time, one starts an AsyncTask on the
 * shared pool, and one decrypts a Base64 value with javax.crypto.
 */
package com.dralatec.traceback.internal;

import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Base64;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Helpers for ad target URLs, tasks and encrypted remote values.
 */
public final class TracebackUtils {

    /**
     * asin must follow ? or &, and the group stops at the first non-alphanumeric character. For
     * example, "...?x=1&asin=B0AB12-x" gives "B0AB12".
     */
    private static final Pattern ASIN = Pattern.compile("[?&]asin=([A-Za-z0-9]+)");

    /** The app package a store link points at (its id parameter), or null. */
    public static String extractIdentifier(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        try {
            return Uri.parse(url).getQueryParameter("id");
        } catch (Exception e) {
            return null;
        }
    }

    /** The Amazon app id (asin) a link points at, or null. */
    public static String extractFirstGroup(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        Matcher matcher = ASIN.matcher(url);
        return matcher.find() ? matcher.group(1) : null;
    }

    /** The host of a link, or null. */
    public static String getHost2(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        // getHost gives null for relative or opaque links, so no catch is needed here.
        return Uri.parse(url).getHost();
    }

    public static Long currentTime() {
        return System.currentTimeMillis();
    }

    /** Runs the task on the shared pool, so that tasks don't wait for one another. */
    public static void executeTask(AsyncTask<Object, Object, Object> task, Object... params) {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }

    /** Decrypts a Base64 value with the key, the cipher transformation and the Base64 iv. */
    public static String decryptString(String value, String key, String algorithm, String iv) throws Exception {
        Cipher cipher = Cipher.getInstance(algorithm);
        // The key algorithm is the part before the first slash, so "AES/CBC/PKCS5Padding" yields
        // "AES". The key's UTF-8 byte length must suit that cipher.
        SecretKeySpec keySpec = new SecretKeySpec(key.getBytes("UTF-8"), algorithm.split("/")[0]);
        // An empty iv initializes the cipher without parameters, as modes such as ECB need. Any
        // failure propagates to the caller.
        if (TextUtils.isEmpty(iv)) {
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
        } else {
            cipher.init(Cipher.DECRYPT_MODE, keySpec, new IvParameterSpec(Base64.decode(iv, Base64.DEFAULT)));
        }
        return new String(cipher.doFinal(Base64.decode(value, Base64.DEFAULT)), "UTF-8");
    }
}
