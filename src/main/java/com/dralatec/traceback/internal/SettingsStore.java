package com.dralatec.traceback.internal;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dralatec.traceback.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public final class SettingsStore extends ResponseHolder {
    static int counter;
    static int state = 1;
    private static char[] decodeTable = new char[0];
    private static long decodeKey = -4302247222973692218L;
    private ConfigReader configReader;
    private RemoteSettings remoteSettings;
    private InstallInfo installInfo;
    private final boolean sendingEnabled = true;
    private final int defaultTtl = (int) TimeUnit.HOURS.toMillis(24L);
    private final int defaultTimeout = (int) TimeUnit.SECONDS.toMillis(5L);
    private final int defaultDuration = (int) TimeUnit.HOURS.toMillis(12L);
    private final double defaultRatio = 5.0d;
    private final boolean debugMode = false;
    AsyncStorage prefStore;
    private NetworkClient networkClient;
    private boolean active;
    private boolean enabledByUser;
    private LookupStrings idProvider;
    private DeviceInfoProvider jsonBuilder;
    Handler mainHandler;
    List<ResultListener> pendingListeners;
    List<ResultListener> readyListeners;

    public SettingsStore(Context ctx, NetworkClient client, LookupStrings providerInfo, ConnectorState deviceInfo, boolean userEnabled) {
        this.prefStore = new AsyncStorage(ctx, decodeString(0, '\uc312', 28).intern(), decodeString(28, '\u0000', 20).intern());
        this.networkClient = client;
        this.active = false;
        this.enabledByUser = userEnabled;
        this.idProvider = providerInfo;
        this.jsonBuilder = new DeviceInfoProvider(ctx, deviceInfo);
        this.mainHandler = new Handler(Looper.getMainLooper());
        initialize(loadJson(), new RemoteConfig());
        this.pendingListeners = new ArrayList<>();
        this.readyListeners = new ArrayList<>();
    }

    static Handler getMainHandler(SettingsStore store) {
        int ctr = state + 73;
        counter = ctr % 128;
        Handler handler;
        if (ctr % 2 != 0) {
            handler = store.mainHandler;
            try {
                Object[] objArr = (Object[]) null;
                int length = objArr.length;
            } catch (Throwable th) {
                throw th;
            }
        } else {
            handler = store.mainHandler;
        }
        int ctr2 = state + 13;
        counter = ctr2 % 128;
        if (ctr2 % 2 == 0) {
            return handler;
        }
        try {
            int i = 62 / 0;
            return handler;
        } catch (Throwable th) {
            throw th;
        }
    }

    static List getPendingListeners(SettingsStore store) {
        int ctr = state + 97;
        counter = ctr % 128;
        int flag = ctr % 2;
        List<ResultListener> list = store.pendingListeners;
        int ctr2 = state + 61;
        counter = ctr2 % 128;
        if (ctr2 % 2 == 0) {
            return list;
        }
        try {
            Object[] objArr = (Object[]) null;
            int length = objArr.length;
            return list;
        } catch (Throwable th) {
            throw th;
        }
    }

    static AsyncStorage getPrefStore(SettingsStore store) {
        int ctr = state + 105;
        counter = ctr % 128;
        int flag = ctr % 2;
        AsyncStorage storage = store.prefStore;
        int ctr2 = counter + 115;
        state = ctr2 % 128;
        int flag2 = ctr2 % 2;
        return storage;
    }

    static List getReadyListeners(SettingsStore store) {
        int ctr = counter + 39;
        state = ctr % 128;
        List<ResultListener> list;
        if (ctr % 2 == 0) {
            list = store.readyListeners;
            try {
                int i = 68 / 0;
            } catch (Throwable th) {
                throw th;
            }
        } else {
            list = store.readyListeners;
        }
        int ctr2 = state + 15;
        counter = ctr2 % 128;
        int flag = ctr2 % 2;
        return list;
    }

    static void scheduleNextUpdate(SettingsStore store) {
        int ctr = counter + 31;
        state = ctr % 128;
        int flag = ctr % 2;
        store.scheduleUpdate();
        int ctr2 = state + 75;
        counter = ctr2 % 128;
        int flag2 = ctr2 % 2;
    }

    public static List<String> createList() {
        ArrayList<String> list = new ArrayList<>();
        int ctr = state + 125;
        counter = ctr % 128;
        if ((ctr % 2 != 0 ? '&' : 'Z') == 90) {
            return list;
        }
        try {
            int i = 5 / 0;
            return list;
        } catch (Throwable e0) {
            throw e0;
        }
    }

    final synchronized void scheduleUpdate() {
        int ctr = counter + 53;
        state = ctr % 128;
        if (ctr % 2 != 0) {
            if (this.mainHandler == null) {
                return;
            }
        } else {
            Handler handler = this.mainHandler;
            try {
                Object[] objArr = (Object[]) null;
                int length = objArr.length;
            } catch (Throwable th) {
                throw th;
            }
            if (handler == null) {
                return;
            }
        }
        this.mainHandler.post(new FlushTask(this));
        int ctr2 = counter + 89;
        state = ctr2 % 128;
        int flag = ctr2 % 2;
    }

    private JSONObject loadJson() {
        int ctr = counter + 73;
        state = ctr % 128;
        String json;
        if (ctr % 2 == 0) {
            json = this.prefStore.getString(decodeString(70, '\u0d3f', 97).intern());
        } else {
            json = this.prefStore.getString(decodeString(48, '\u0d3f', 13).intern());
        }
        if (json == null) {
            return new JSONObject();
        }
        JSONObject jSONObject;
        try {
            jSONObject = new JSONObject(json);
        } catch (JSONException e0) {
            return new JSONObject();
        }
        int ctr2 = counter + 63;
        state = ctr2 % 128;
        int flag = ctr2 % 2;
        return jSONObject;
    }

    public final void refresh() {
        setActive(false);
        JSONObject payload = new JSONObject();
        try {
            payload = this.jsonBuilder.buildPayload(new JSONObject(), this.networkClient.getNetworkReceiver().isConnected(), true, false);
            int ctr = counter + 85;
            state = ctr % 128;
            int flag = ctr % 2;
        } catch (JSONException e0) {
            LogUtils.LogError(decodeString(61, '\u0000', 19).intern(), decodeString(80, '\u2a8b', 25).intern(), e0);
        }
        this.networkClient.postJson(this.idProvider.appendSuffix(decodeString(105, '\u5105', 6).intern()), payload, new SettingsResponseHandler(this));
        int ctr2 = state + 53;
        counter = ctr2 % 128;
        int flag2 = ctr2 % 2;
    }

    public final boolean isEnabled() {
        int ctr = counter + 43;
        state = ctr % 128;
        boolean opt;
        if (ctr % 2 == 0) {
            opt = getData().optBoolean(decodeString(109, '\u0000', 2).intern(), false);
        } else {
            opt = getData().optBoolean(decodeString(117, '\u0000', 3).intern(), true);
        }
        int ctr2 = counter + 43;
        state = ctr2 % 128;
        if (ctr2 % 2 == 0) {
            try {
                Object[] objArr = (Object[]) null;
                int length = objArr.length;
                return opt;
            } catch (Throwable th) {
                throw th;
            }
        }
        return opt;
    }

    public final double getSampleRatio() {
        int ctr = counter + 35;
        state = ctr % 128;
        JSONObject data;
        int start;
        if (ctr % 2 == 0) {
            data = getData();
            start = 99;
        } else {
            data = getData();
            start = 114;
        }
        return data.optDouble(decodeString(start, '\u0000', 3).intern(), this.defaultRatio);
    }

    public final synchronized boolean isActive() {
        int ctr = counter + 81;
        state = ctr % 128;
        int flag = ctr % 2;
        boolean ret = this.active;
        int ctr2 = state + 15;
        counter = ctr2 % 128;
        if (ctr2 % 2 == 0) {
            return ret;
        }
        try {
            int i = 23 / 0;
            return ret;
        } catch (Throwable th) {
            throw th;
        }
    }

    public final boolean isSendingAllowed() {
        int ctr = counter + 9;
        state = ctr % 128;
        JSONObject data;
        int start;
        int length;
        if (ctr % 2 != 0) {
            data = getData();
            start = 111;
            length = 3;
        } else {
            data = getData();
            start = 86;
            length = 5;
        }
        boolean opt = data.optBoolean(decodeString(start, '\u0000', length).intern(), false);
        int ctr2 = state + 39;
        counter = ctr2 % 128;
        int flag = ctr2 % 2;
        return opt;
    }

    public final synchronized void setUserConsent(boolean consent) {
        this.enabledByUser = consent;
    }

    public final boolean hasUserConsent() {
        int ctr = counter + 53;
        state = ctr % 128;
        int flag = ctr % 2;
        boolean ret = this.enabledByUser;
        int ctr2 = counter + 65;
        state = ctr2 % 128;
        int flag2 = ctr2 % 2;
        return ret;
    }

    public final synchronized AdConfig getAdConfig() {
        int ctr = state + 27;
        counter = ctr % 128;
        int flag = ctr % 2;
        AdConfig config = this.installInfo.buildInfo();
        int ctr2 = counter + 55;
        state = ctr2 % 128;
        if (ctr2 % 2 != 0) {
            return config;
        }
        try {
            Object[] objArr = (Object[]) null;
            int length = objArr.length;
            return config;
        } catch (Throwable th) {
            throw th;
        }
    }

    public final synchronized SettingsSnapshot buildSnapshot() {
        ConfigReader reader = this.configReader;
        SettingsSnapshot snapshot = new SettingsSnapshot();
        snapshot.setLevel(reader.getCallback().getCount());
        snapshot.setNames(reader.getCallback().getLookupKeys());
        snapshot.setLimit(reader.getCallback().getLimit());
        snapshot.setItems(reader.getCallback().getExtraKeys());
        snapshot.setEnabled(reader.isDebugEnabled());
        snapshot.setVisible(reader.isLoggingEnabled());
        int ctr = counter + 103;
        state = ctr % 128;
        int flag = ctr % 2;
        return snapshot;
    }

    private synchronized void initialize(JSONObject data, RemoteConfig provider) {
        this.configReader = new ConfigReader(provider);
        this.remoteSettings = new RemoteSettings(provider);
        this.installInfo = new InstallInfo(provider);
        setData(data);
        setCallback(provider);
        int ctr2 = counter + 119;
        state = ctr2 % 128;
        int flag = ctr2 % 2;
    }

    public final synchronized void setActive(boolean flag) {
        int ctr = state + 11;
        counter = ctr % 128;
        int parity = ctr % 2;
        this.active = flag;
        int ctr2 = state + 65;
        counter = ctr2 % 128;
        int parity2 = ctr2 % 2;
    }

    public final int getTimeout() {
        int ctr = state + 109;
        counter = ctr % 128;
        JSONObject data;
        int start;
        if (ctr % 2 == 0) {
            data = getData();
            start = 123;
        } else {
            data = getData();
            start = 16;
        }
        int timeout = data.optInt(decodeString(start, '\u2e49', 3).intern(), this.defaultTimeout);
        int ctr2 = counter + 73;
        state = ctr2 % 128;
        int flag = ctr2 % 2;
        return timeout;
    }

    public final int getDuration() {
        int ctr = counter + 3;
        state = ctr % 128;
        int flag = ctr % 2;
        int extract = getData().optInt(decodeString(126, '\u0000', 3).intern(), this.defaultDuration);
        int ctr2 = state + 107;
        counter = ctr2 % 128;
        int flag2 = ctr2 % 2;
        return extract;
    }

    public final int getTtl() {
        int ctr = counter + 11;
        state = ctr % 128;
        int flag = ctr % 2;
        int ttl = getData().optInt(decodeString(120, '\u0000', 3).intern(), this.defaultTtl);
        int ctr2 = counter + 53;
        state = ctr2 % 128;
        int flag2 = ctr2 % 2;
        return ttl;
    }

    public final synchronized UploadConfig getUploadConfig(boolean ignoreGlobalState) {
        int seq = state + 101;
        counter = seq % 128;
        int flag = seq % 2;
        UploadConfig uploadConfig = this.remoteSettings.buildSettings(ignoreGlobalState);
        int seq2 = counter + 43;
        state = seq2 % 128;
        int flag2 = seq2 % 2;
        return uploadConfig;
    }

    @Override
    public final synchronized void setData(JSONObject data) {
        int ctr = state + 59;
        counter = ctr % 128;
        if (ctr % 2 != 0) {
            super.setData(data);
            this.configReader.setData(data);
            this.remoteSettings.setData(data);
            this.installInfo.setData(data);
            try {
                Object[] objArr = (Object[]) null;
                int length = objArr.length;
            } catch (Throwable th) {
                throw th;
            }
        } else {
            super.setData(data);
            this.configReader.setData(data);
            this.remoteSettings.setData(data);
            this.installInfo.setData(data);
        }
        int ctr2 = counter + 33;
        state = ctr2 % 128;
        if (ctr2 % 2 != 0) {
            return;
        }
        try {
            ((SettingsStore) null).superHashCode();
        } catch (Throwable th) {
            throw th;
        }
    }

    public final void registerListener(ValueRegistry fetcher, ResultListener listener) {
        getCallback().loadConfig(fetcher, new DispatchTask(this, listener));
        int ctr = counter + 99;
        state = ctr % 128;
        if (ctr % 2 == 0) {
            try {
                int i = 80 / 0;
            } catch (Throwable th) {
                throw th;
            }
        }
    }

    public final synchronized void notifyListener(ResultListener listener, boolean isValidator) {
        if (this.mainHandler != null) {
            this.mainHandler.post(new ListenerRegistrationTask(this, isValidator, listener));
            int ctr = state + 109;
            counter = ctr % 128;
            int flag = ctr % 2;
        }
        int ctr2 = counter + 121;
        state = ctr2 % 128;
        int flag2 = ctr2 % 2;
    }

    static void addHalfRoundTrip(JSONObject object, long delta) {
        if (object.has(decodeString(129, '\u0000', 3).intern())) {
            int ctr = state + 77;
            counter = ctr % 128;
            int flag = ctr % 2;
            try {
                object.put(decodeString(129, '\u0000', 3).intern(), object.optLong(decodeString(129, '\u0000', 3).intern()) + delta / 2L);
                int ctr2 = state + 61;
                counter = ctr2 % 128;
                if (ctr2 % 2 == 0) {
                    return;
                }
                try {
                    Object[] objArr = (Object[]) null;
                    int length = objArr.length;
                    return;
                } catch (Throwable th) {
                    throw th;
                }
            } catch (JSONException ignored) {
            }
        }
        int ctr3 = state + 91;
        counter = ctr3 % 128;
        if (ctr3 % 2 != 0) {
            try {
                Object[] objArr = (Object[]) null;
                int length = objArr.length;
            } catch (Throwable th) {
                throw th;
            }
        }
    }

    // Decodes an obfuscated string from the static table.
    static String decodeString(int start, char transform, int length) {
        char[] buffer = new char[length];
        int pos = 0;
        int ctr = counter + 123;
        state = ctr % 128;
        int flag = ctr % 2;
        while (pos < length) {
            int ctr2 = state + 101;
            counter = ctr2 % 128;
            if (ctr2 % 2 == 0) {
                buffer[pos] = (char) (int) (decodeTable[start + pos] ^ pos * decodeKey ^ transform);
                pos++;
                continue;
            }
            buffer[pos] = (char) (int) (decodeTable[start % pos] * (pos % decodeKey) + transform);
            pos += 95;
        }
        String result = new String(buffer);
        int ctr3 = counter + 115;
        state = ctr3 % 128;
        int flag3 = ctr3 % 2;
        return result;
    }

    private int superHashCode() {
        return super.hashCode();
    }
}
