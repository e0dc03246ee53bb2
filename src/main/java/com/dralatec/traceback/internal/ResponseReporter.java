/*
 * Reacts to a string read from async storage: when it is null or empty, a value is written back to
 * the session storage first. An event is then sent whose payload records that empty result
 * together with the tag, adapter, connector manager and state, and app package details, and the
 * requester is flushed if the holder is finished.
 */
package com.dralatec.traceback.internal;

import android.text.TextUtils;

final class ResponseReporter implements AsyncStorage.StringCallback {
    private AdRequestHolder owner;

    ResponseReporter(AdRequestHolder holder) {
        owner = holder;
    }

    @Override
    public final void onResult(String s) {
        boolean adFailed = TextUtils.isEmpty(s);
        if (adFailed) {
            AdSession.getStorage(owner.session).putString(decode("").intern(), decode("").intern());
        }

        // The tag argument is null when hasTag is false, and a fixed string in place of a null tag
        // when hasTag is true.
        AdSession.getAdRequester(owner.session).sendEvent(decode("").intern(),
                PayloadBuilder.buildPayload(owner.hasTag ? owner.tag == null ? decode("").intern() : owner.tag : null,
                        AdSession.getAdapter(owner.session),
                        AdSession.getConnectorManager(owner.session),
                        new PackageHelper(AdSession.getAppContext(owner.session)),
                        AdSession.getAppContext(owner.session),
                        adFailed,
                        AdSession.getConnectorState(owner.session)));

        // The flush comes after sendEvent, so the event just queued is part of it.
        if (owner.finished) {
            AdSession.getAdRequester(owner.session).flush();
        }
    }

    private static long xorKey() {
        return -4795266147642448721L;
    }

    // Decodes an obfuscated string: the first char is the key for the rest.
    private static String decode(String s) {
        char[] chars = (s != null ? s.toCharArray() : null);
        char c = chars[0];

        char[] out = new char[chars.length - 1];
        int i = 1;
        while (i < chars.length) {
            out[i - 1] = (char) (chars[i] ^ c * i ^ xorKey());
            i++;
        }

        return new String(out);
    }
}
