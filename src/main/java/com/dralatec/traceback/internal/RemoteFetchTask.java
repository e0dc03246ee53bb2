package com.dralatec.traceback.internal;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.dralatec.traceback.OnValueReceivedListener;

import java.nio.charset.Charset;

import org.json.JSONObject;

final class RemoteFetchTask extends AsyncTask<Object, Object, Object> {
    private static int opCounter;
    private static int opState = 1;
    private static char[] decodeTable = new char[0];
    private static long decodeKey = 2493454126936106386L;
    final SyncCallback owner;

    RemoteFetchTask(SyncCallback syncCallback) {
        this.owner = syncCallback;
    }

    // Decodes an obfuscated string from the static table.
    private static String decodeString(int start, char transform, int length) {
        int ctr = opCounter + 81;
        opState = ctr % 128;
        int flag = ctr % 2;
        char[] buffer = new char[length];
        int pos = 0;
        while (true) {
            boolean done;
            if (pos >= length) {
                done = true;
            } else {
                done = false;
            }
            if (done == true) {
                return new String(buffer);
            }
            ctr = opCounter + 83;
            opState = ctr % 128;
            if ((ctr % 2 == 0 ? 7 : 3) == 3) {
                buffer[pos] = (char) (((int) ((pos * decodeKey) ^ ((long) decodeTable[start + pos]))) ^ transform);
                pos++;
            } else {
                buffer[pos] = (char) (((int) (((long) decodeTable[start >> pos]) * ((long) (pos ^ decodeKey)))) | transform);
                pos += 73;
            }
        }
    }

    @Override
    protected final Object doInBackground(Object... params) {
        OnValueReceivedListener callback;
        String url;
        String key;
        Exception fetchError;
        try {
            url = (String) params[0];
            key = (String) params[1];
            callback = (OnValueReceivedListener) params[2];
            if (!ValueRegistry.getNetworkClient(this.owner.outer.host).getNetworkReceiver().isConnected()) {
                ValueRegistry.getNetworkClient(this.owner.outer.host).getNetworkReceiver().addListener(new ValueFetchAction(this, url, key, callback));
                return null;
            }
        } catch (Exception ex) {
            ErrorReporter.logError(decodeString(0, '\u63a4', 15).intern(), decodeString(15, '\u0000', 33).intern(), ex, false);
            return null;
        }
        try {
            CallRecord response = HttpRequester.fetch(url);
            if (response != null) {
                int ctr = opCounter + 15;
                opState = ctr % 128;
                int flag = ctr % 2;
                if (response.getStatus().getCode() == 200) {
                    String raw = HttpRequester.extractBody(response);
                    JSONObject wrapper = new JSONObject(raw);
                    String configValue = wrapper.optString(decodeString(134, '\ubedd', 3).intern());
                    // An empty value means the body is used as it is; otherwise it is decrypted.
                    if (!TextUtils.isEmpty(configValue)) {
                        String algo = wrapper.optString(decodeString(137, '\uda4c', 2).intern());
                        String iv = wrapper.optString(decodeString(139, '\u0000', 4).intern());
                        raw = TracebackUtils.decryptString(configValue, ValueRegistry.getSharedValue(), algo, iv);
                        int ctr2 = opCounter + 111;
                        opState = ctr2 % 128;
                        int flag2 = ctr2 % 2;
                    }
                    if (!Charset.forName(decodeString(48, '\ud8d7', 8).intern()).newEncoder().canEncode(raw)) {
                        ErrorReporter.logError(decodeString(0, '\u63a4', 15).intern(), decodeString(56, '\ucbd5', 22).intern() + url + decodeString(78, '\u3f0c', 23).intern(), null, false);
                        return null;
                    }
                    if (!TextUtils.isEmpty(raw)) {
                        ValueRegistry.getStore(this.owner.outer.host).putWithTimestamp(key, raw);
                        BackgroundExecutor.post2(new ValueNotifyTask(this, callback, key, raw));
                    }
                    return null;
                }
            }
            if (!ValueRegistry.getNetworkClient(this.owner.outer.host).getNetworkReceiver().isConnected()) {
                ValueRegistry.getNetworkClient(this.owner.outer.host).getNetworkReceiver().addListener(new ValueFetchAction(this, url, key, callback));
            }
            return null;
        } catch (Exception e) {
            fetchError = e;
        }
        try {
            if (!ValueRegistry.getNetworkClient(this.owner.outer.host).getNetworkReceiver().isConnected()) {
                ValueRegistry.getNetworkClient(this.owner.outer.host).getNetworkReceiver().addListener(new ValueFetchAction(this, url, key, callback));
                return null;
            }
            ErrorReporter.logError(decodeString(0, '\u63a4', 15).intern(), decodeString(101, '\u0000', 33).intern() + url, fetchError, false);
            return null;
        } catch (Exception ex) {
            ErrorReporter.logError(decodeString(0, '\u63a4', 15).intern(), decodeString(15, '\u0000', 33).intern(), ex, false);
            return null;
        }
    }
}
