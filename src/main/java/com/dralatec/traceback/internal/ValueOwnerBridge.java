package com.dralatec.traceback.internal;

import android.content.Context;
import android.text.TextUtils;

import com.dralatec.traceback.IAgent;
import com.dralatec.traceback.IConnector;
import com.dralatec.traceback.JsCallback;
import com.dralatec.traceback.JsContext;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 外部连接器抽象基类，聚合广告监听器、JS 上下文与 agent 的调用。
 */
public abstract class ValueOwnerBridge implements IConnector {
    // 统一的日志 TAG，使用 "DRALATEC " 前缀便于过滤。
    public static final String TAG = "DRALATEC DralatecConnectorInternal";

    // 加密字符串的数据表（short 形式，仅在 byte 表为 null 时使用）。
    private static short[] cipherShorts;
    // 加密字符串的数据表（byte 形式）。
    private static byte[] cipherBytes = {};
    // 首字符的偏移量。
    private static int charBase = 1924551678;
    // 长度的偏移量。
    private static int lengthBias = 30;
    // 数据表下标的偏移量。
    private static int indexBase = -857975897;

    private final IAgent agent;
    private final Context appContext;
    // 通过 addAdListener 注册的监听器列表。
    List<AdEventHolder> adListeners;

    // JS 引擎上下文。
    private JsContext jsContext;
    // WebView JS 脚本缓存。
    private String webViewJsSource;
    // 连接器自身的配置（来自 loadRemoteConfig）。
    private JSONObject commonConfig;

    protected ValueOwnerBridge(Context appContext, IAgent agent) {
        // 记录传入的 appContext 和 valueCenter。
        this.appContext = appContext.getApplicationContext();
        this.agent = agent;

        // 初始化监听器列表与配置对象。
        adListeners = new ArrayList<AdEventHolder>();
        commonConfig = new JSONObject();
    }

    /**
     * 添加一个广告监听器。
     *
     * @param adListener the ad listener
     */
    @Override
    public void addAdListener(AdEventHolder adListener) {
        // 将提供的广告监听器添加到监听器列表中。
        adListeners.add(adListener);
    }

    /**
     * 返回负责通信的 {@link IAgent}。
     *
     * @return the agent for communication
     */
    @Override
    public IAgent getAgent() {
        // 返回 IAgent 实例。
        return agent;
    }

    /**
     * 返回 appContext。
     *
     * @return the app context.
     */
    @Override
    public Context getContext() {
        // 返回应用上下文。
        return appContext;
    }

    /**
     * 返回 DRALATEC SDK 版本。
     *
     * @return the DRALATEC SDK version.
     */
    @Override
    public String getFullSdkVersion() {
        // 直接返回 getSdkVersion() 的结果。
        return this.getSdkVersion();
    }

    /**
     * 加载远程配置：先解析传入的配置，再解析 agent 返回的配置。
     *
     * @param commonRemoteConfig JSON 配置字符串
     * @param clientId           传给 agent 的第一个参数
     * @param clientVersion      传给 agent 的第二个参数
     */
    @Override
    public void loadRemoteConfig(String commonRemoteConfig, String clientId, String clientVersion) {
        // 解析传入的远程配置，保存为对象供后续使用。
        parseCommonConfig(commonRemoteConfig);

        // 向 agent 获取配置。
        String config = getAgent().getConfig(clientId, clientVersion, new ValueReceiverAdapter(this));
        // 解析 agent 返回的配置（为空时保留原配置）。
        parseCommonConfig(config);
    }

    /**
     * 加载 utils.js 内容并据此创建 JS 上下文。
     *
     * @param utilsJs    Utils.js 脚本内容（字符串形式）
     * @param clientId   传给 agent 的第一个参数
     * @param clientVersion 传给 agent 的第二个参数
     */
    @Override
    public void loadUtilsJs(String utilsJs, String clientId, String clientVersion) {
        initJsContext(utilsJs);
        initJsContext(getAgent().getUtilsJs(clientId, clientVersion, new ValueForwarder(this)));
    }

    /**
     * 加载 webview.js 内容并缓存。
     *
     * @param webViewJs   WebView JS 脚本内容（字符串形式）
     * @param clientId    传给 agent 的第一个参数
     * @param clientVersion 传给 agent 的第二个参数
     */
    @Override
    public void loadWebViewJs(String webViewJs, String clientId, String clientVersion) {
        // 缓存传入的 WebView JS 脚本。
        setWebViewJsSource(webViewJs);
        // 缓存 agent 返回的 WebView JS 脚本（为空时保留原值）。
        setWebViewJsSource(getAgent().getWebViewJs(clientId, clientVersion, new ValueReceiver(this)));
    }

    /**
     * 将配置发给各广告监听器。
     *
     * @param snapshot 配置值。
     */
    @Override
    public void setConfig(Snapshot snapshot) {
        // 通知所有广告监听器配置已更新。
        for (AdEventHolder adListener : adListeners) {
            adListener.setConfig(snapshot);
        }
    }

    /**
     * 取消所有事件并销毁广告监听器。
     */
    @Override
    public void shutdown() {
        // 取消各监听器的事件订阅并销毁。
        for (AdEventHolder adListener : adListeners) {
            adListener.unregisterFromAllEvents();
            adListener.destroy();
        }
    }

    /**
     * 让所有广告监听器注册各自的事件监听。
     */
    void setupAdListeners() {
        for (AdEventHolder adListener : adListeners) {
            adListener.setupListeners();
        }
    }

    /**
     * 返回 JS 上下文。
     *
     * @return the JS context.
     */
    private synchronized JsContext getJsContext() {
        // 返回 JsContext 实例。
        return jsContext;
    }

    /**
     * 作为 JsContext 的代理，便于在派生类中使用。
     *
     * @param jsCallback     the JS callback.
     * @param functionName   the function name.
     * @param jsonParameters the json parameters.
     */
    protected final void callJsFunction(JsCallback jsCallback, String functionName, Object... jsonParameters) {
        getJsContext().callFunction(jsCallback, functionName, jsonParameters);
    }

    /**
     * 获取 WebView 的 JavaScript（缓存）。
     *
     * @return The WebView JavaScript source.
     */
    protected final synchronized String getWebViewJsSource() {
        // 返回 WebView JavaScript 源代码。
        return webViewJsSource;
    }

    /**
     * 设置 WebView 的 JavaScript（缓存）。
     *
     * @param webViewJs the WebView JavaScript source.
     */
    synchronized final void setWebViewJsSource(String webViewJs) {
        // 仅在提供的脚本非空时更新缓存。
        if (!TextUtils.isEmpty(webViewJs)) {
            webViewJsSource = webViewJs;
        }
    }

    /**
     * 用给定脚本创建 JS 上下文。
     *
     * @param JsContext The JS source.
     */
    synchronized final void initJsContext(String JsContext) {
        // 如果脚本为空，则忽略。
        if (!TextUtils.isEmpty(JsContext)) {
            jsContext = getAgent().createJsContext(JsContext);
        }
    }

    /**
     * 返回合并后的配置（agent 的通用配置 + 本连接器的配置）。
     *
     * @return the merged config.
     */
    protected final synchronized JSONObject getMergedConfig() {
        // 复制 agent 的通用配置，再并入本连接器的配置。
        JSONObject config = getAgent().copyJSONObject(getAgent().getCommonConfig());
        getAgent().copyJSONEntries(config, commonConfig);

        return config;
    }

    /**
     * 解析 commonRemoteConfig。
     *
     * @param commonRemoteConfig 需要解析的配置（JSON 字符串）。
     */
    synchronized void parseCommonConfig(String commonRemoteConfig) {
        // 仅在提供了配置时解析。
        if (!TextUtils.isEmpty(commonRemoteConfig)) {
            try {
                // 将远程配置 JSON 字符串解析为对象。
                commonConfig = new JSONObject(commonRemoteConfig);
            } catch (JSONException e) {
                // 记录异常日志便于排查问题。
                ErrorReporter.logError(decodeString((short) 0, (byte) 0, -31, -1924551595, 857975897).intern(),
                        decodeString((short) 0, (byte) 0, -31, -1924551609, 857975927).intern(), e, false);
            }
        }
    }

    /**
     * 从静态数据表中解码一个加密字符串。
     */
    private static String decodeString(short delta, byte mask, int length, int firstChar, int offset) {
        StringBuilder builder = new StringBuilder();
        int count = length + lengthBias;
        // 长度为 -1 时，实际长度从数据表中读取。
        boolean countFromTable = count == -1;
        if (countFromTable) {
            byte[] bytes = cipherBytes;
            if (bytes != null) {
                count = (byte) (bytes[indexBase + offset] + lengthBias);
            } else {
                count = (short) (cipherShorts[indexBase + offset] + lengthBias);
            }
        }
        if (count > 0) {
            int index = offset + count - 2 + indexBase + (countFromTable ? 1 : 0);
            char current = (char) (firstChar + charBase);
            builder.append(current);
            // 其余字符由前一字符加上数据表中的差值（倒序读取）得到。
            for (int i = 1; i < count; i++) {
                short step;
                if (cipherBytes != null) {
                    step = (byte) (cipherBytes[index] + delta);
                } else {
                    step = (short) (cipherShorts[index] + delta);
                }
                index--;
                current += step ^ mask;
                builder.append(current);
            }
        }
        return builder.toString();
    }
}
