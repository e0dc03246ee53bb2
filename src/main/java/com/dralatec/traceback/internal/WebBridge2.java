package com.dralatec.traceback.internal;

import android.annotation.TargetApi;
import android.content.Context;
import android.text.TextUtils;

import com.dralatec.traceback.LogUtils;

import org.json.JSONObject;

public final class WebBridge2 {
    private Context appContext;
    private static char[] keyChars;
    private static long keySeed;
    private boolean destroyed;
    NetworkStateReceiver storage;
    static String tag;

    static {
        WebBridge2.initKeys();
        WebBridge2.tag = WebBridge2.decodeString(140, '\0', 21).intern();
    }

    public WebBridge2(Context context) {
        super();
        this.destroyed = false;
        this.appContext = context.getApplicationContext();
        this.storage = new NetworkStateReceiver(context.getApplicationContext());
    }

    public final void destroy() {
        this.storage.unregister();
        this.destroyed = true;
    }

    public final NetworkStateReceiver getStorage() {
        return this.storage;
    }

    @TargetApi(value=3)
    public final void handleJsCall(String advId, JSONObject payload, EventCallback cb) {
        if(!TextUtils.isEmpty(advId)) {
            this.process(cb, new JsonCallSource(this, payload, advId));
        }
        else {
            LogUtils.LogError(WebBridge2.tag, WebBridge2.decodeString(0, '\0', 77).intern());
        }
    }

    final void process(EventCallback eventCallback, ResultSource source) {
        if(!this.destroyed) {
            TracebackUtils.executeTask(new ResultLoadTask(this), eventCallback, source);
        }
        else {
            LogUtils.LogError(WebBridge2.tag, WebBridge2.decodeString(77, '\u2EEB', 63).intern());
        }
    }

    static void initKeys() {
        WebBridge2.keyChars = new char[]{};
        WebBridge2.keySeed = -1375717251315228581L;
    }

    // Decodes an obfuscated string from the key table.
    private static String decodeString(int offset, char xor, int length) {
        char[] chars = new char[length];
        for(int position = 0; position < length; position++) {
            chars[position] = (char)(WebBridge2.keyChars[offset + position] ^ position * WebBridge2.keySeed ^ xor);
        }

        return new String(chars);
    }

    interface ResultSource {

        CallRecord getResult();
    }

}
