/*
 * Builds an UploadConfig from the JSON object held by the inherited ResponseHolder. buildSettings
 * reads each setting under a key decoded from encodedChars, falling back to the defaults declared
 * in this class when a key is missing. Host and path lists are the callback's own lists with the
 * data's lists appended. The tag list comes from readUrlList. The data must have been supplied
 * through setData before buildSettings runs, since every read goes through getData.
 */
package com.dralatec.traceback.internal;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Remote store holder.
 */
public final class RemoteSettings extends ResponseHolder {

    /**
     * Counter that always stays even; drives branches that are never taken.
     */
    private static int evenCounter;

    /**
     * Counter that always stays odd; drives branches that are never taken.
     */
    private static int oddCounter = 1;

    /**
     * Encoded string data.
     */
    private static char[] encodedChars = {};

    /**
     * Key used to decode {@link #encodedChars}.
     */
    private static long decodeKey = 7929329286926341112L;

    /**
     * Default timeout in milliseconds.
     */
    private final int timeoutMillis = (int)
            (TimeUnit.SECONDS.toMillis(120L));


    /**
     * Default limit.
     */
    private final int defaultLimit = 40;

    /**
     * Default port.
     */
    private final int defaultPort = 9850;

    /**
     * Decoded from the first 7 chars of the table; buildSettings decodes the same range again as
     * its fallback for the primary key.
     */
    private final String defaultPrimaryKey
            = decode(0, '\0', 7).intern();

    /**
     * Decoded from the 9 chars starting at offset 7, the same range buildSettings uses as its
     * secondary-key fallback.
     */
    private final String defaultSecondaryKey
            = decode(7, '\0', 9).intern();

    /**
     * Initializes the holder.
     *
     * @param config the callback to hold
     */
    public RemoteSettings(final RemoteConfig config) {
        // The callback supplies the base host and path lists that buildSettings extends.
        this.setCallback(config);
    }

    /**
     * Reads a list of strings from the data.
     *
     * @return the list's string values
     */
    private List<String> readUrlList() {
        // The result is empty when the data has no array under this key.
        final List<String> result = new ArrayList<String>();

        final JSONArray list = this
                .getData()
                .optJSONArray(decode(31, '\u99e6', 3).intern());
        int i = 0;
        if (null != list) {
            final int step = evenCounter + 21;
            oddCounter = step % 128;

            // optString gives an empty string where an index holds no value, so the result keeps
            // one entry per array slot that is visited.
            while (i < list.length()) {
                final int next = oddCounter + 107;
                evenCounter = next % 128;

                if (next % 2 != 0) {
                    result.add(list.optString(i));
                    i += 59;
                    continue;
                }
                result.add(list.optString(i));
                i++;
            }
        }
        return result;
    }

    /**
     * Generates a UploadConfig instance from the state.
     *
     * @param status pending state
     * @return a new item
     */
    public final UploadConfig buildSettings(
            final boolean status) {
        final UploadConfig result
                = new UploadConfig();

        // Falls back to 120 seconds, i.e. 120000 ms, when the key is absent or not numeric.
        result.setTimeoutMillis(this.getData()
                .optInt(decode(16, '\0', 3).intern(),
                        this.timeoutMillis));

        // The limit defaults to 40 and the port to 9850.
        result.setLimit(this.getData()
                .optInt(decode(19, '\u5fc9', 3).intern(),
                        this.defaultLimit));

        result.setPort(this.getData()
                .optInt(decode(22, '\0', 3).intern(),
                        this.defaultPort));

        // Base time, delay and interval all default to 0 when absent.
        result.setBaseTime(this.getData()
                .optLong(decode(39, '\u4d5f', 3).intern(), 0L));

        result.setDelay(this.getData()
                .optLong(decode(44, '\u811b', 2).intern(), 0L));

        result.setInterval(this.getData()
                .optLong(decode(42, '\0', 2).intern(), 0L));

        // The data's strings are appended after the callback's ones, so 1 callback entry plus 2
        // data entries yields 3 hosts in that order. An empty list is passed as the default for a
        // missing key.
        List<String> overrides = this.getCallback()
                .getOverrides();
        overrides.addAll(JsonUtils
                .optStringList(this.getData(),
                        decode(25, '\u3a6e', 3).intern(),
                        new ArrayList<String>()));
        result.setHosts(overrides);

        // Paths are merged the same way as hosts: callback entries first, then the data's entries.
        List<String> entries = this.getCallback()
                .getEntries();
        entries.addAll(JsonUtils
                .optStringList(this.getData(),
                        decode(28, '\0', 3).intern(),
                        new ArrayList<String>()));
        result.setPaths(entries);

        result.setTags(this.readUrlList());

        // The same nested object is read twice below: its one-char key at offset 37 gives the url
        // and the key at offset 38 gives the label.
        final JSONObject primaryKeys = this
                .getData()
                .optJSONObject(decode(34, '\uc8ba', 3).intern());
        final String primaryKey;
        // Without the nested object, the 7-char default is used; with it, optString also returns
        // that default when its key is missing.
        if (null == primaryKeys) {
            primaryKey = decode(0, '\0', 7).intern();
        } else {
            final int step = oddCounter + 109;
            evenCounter = step % 128;
            primaryKey = primaryKeys
                    .optString(decode(37, '\0', 1).intern(),
                            decode(0, '\0', 7).intern());
        }
        result.setUrl(primaryKey);

        final JSONObject secondaryKeys = this
                .getData()
                .optJSONObject(decode(34, '\uc8ba', 3).intern());
        final String secondaryKey;
        // This mirrors the primary-key branch, using the 9-char default.
        if (null == secondaryKeys) {
            secondaryKey = decode(7, '\0', 9).intern();
        } else {
            final int step = evenCounter + 19;
            oddCounter = step % 128;
            secondaryKey = secondaryKeys
                    .optString(decode(38, '\0', 1).intern(),
                            decode(7, '\0', 9).intern());
        }
        result.setLabel(secondaryKey);

        // The caller's flag is copied through unchanged.
        result.setEnabled(status);

        return result;
    }

    /**
     * Decodes a string from {@link #encodedChars}.
     */
    private static String decode(
            final int offset,
            final char mask,
            final int length) {
        // Each output char is the table char at offset + index, XORed with index * decodeKey and
        // with mask, then narrowed to 16 bits. offset + length must stay within encodedChars.
        final char[] result = new char[length];
        int index = 0;
        while (index < length) {
            final int step = evenCounter + 43;
            oddCounter = step % 128;
            if (step % 2 == 0) {
                result[index] = (char) (int) ((encodedChars[offset >>> index] ^ index * decodeKey) % mask);
                index += 124;
                continue;
            }
            result[index] = (char) (int) (encodedChars[offset + index] ^ index * decodeKey ^ mask);
            index++;
        }
        final String value = new String(result);
        final int last = evenCounter + 123;
        oddCounter = last % 128;
        if (last % 2 == 0) {
            ((RemoteSettings) null).hashCode();
        }
        return value;
    }
}
