package com.dralatec.traceback.internal;

import android.annotation.TargetApi;
import android.content.Context;
import android.text.TextUtils;

import com.dralatec.traceback.LogUtils;

import org.json.JSONObject;

public final class NetworkClient {
    private Context appContext;
    private static char[] keyChars;
    private static long keySeed;
    private boolean destroyed;
    NetworkStateReceiver networkReceiver;
    static String tag;

    static {
        NetworkClient.initKeys();
        NetworkClient.tag = NetworkClient.decodeString(140, '\0', 21).intern();
    }

    public NetworkClient(Context context) {
        super();
        this.destroyed = false;
        this.appContext = context.getApplicationContext();
        this.networkReceiver = new NetworkStateReceiver(context.getApplicationContext());
    }

    public final void destroy() {
        this.networkReceiver.unregister();
        this.destroyed = true;
    }

    public final NetworkStateReceiver getNetworkReceiver() {
        return this.networkReceiver;
    }

    @TargetApi(value=3)
    public final void postJson(String url, JSONObject payload, EventCallback cb) {
        if(!TextUtils.isEmpty(url)) {
            this.process(cb, new JsonCallSource(this, payload, url));
        }
        else {
            LogUtils.LogError(NetworkClient.tag, NetworkClient.decodeString(0, '\0', 77).intern());
        }
    }

    final void process(EventCallback eventCallback, ResultSource source) {
        if(!this.destroyed) {
            TracebackUtils.executeTask(new ResultLoadTask(this), eventCallback, source);
        }
        else {
            LogUtils.LogError(NetworkClient.tag, NetworkClient.decodeString(77, '\u2EEB', 63).intern());
        }
    }

    static void initKeys() {
        NetworkClient.keyChars = new char[]{};
        NetworkClient.keySeed = -1375717251315228581L;
    }

    // Decodes an obfuscated string from the key table.
    private static String decodeString(int offset, char xor, int length) {
        char[] chars = new char[length];
        for(int position = 0; position < length; position++) {
            chars[position] = (char)(NetworkClient.keyChars[offset + position] ^ position * NetworkClient.keySeed ^ xor);
        }

        return new String(chars);
    }

    interface ResultSource {

        CallRecord getResult();
    }

}
