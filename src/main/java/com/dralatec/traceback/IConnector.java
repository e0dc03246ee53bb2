/*
 * Contract every ad SDK connector implements so the SDK can load it by name. The SDK uses it to
 * read the connector's name, its own version, the ad SDK's version and the supported version
 * range, and to hand it the agent, the config snapshot and the event holder. The SDK also feeds it
 * the backend's remote config and scripts with the client id and version.
 */
package com.dralatec.traceback;

import android.content.Context;

import com.dralatec.traceback.internal.AdEventHolder;
import com.dralatec.traceback.internal.Snapshot;

/**
 * An ad SDK connector the SDK loads by name.
 */
public interface IConnector {

    String getConnectorName();

    String getConnectorDisplayName();

    String getConnectorVersion();

    String getSdkVersion();

    String getFullSdkVersion();

    String getMinSdkVersion();

    String getMaxSdkVersion();

    String getMinAgentVersion();

    IAgent getAgent();

    Context getContext();

    void initialize();

    void setConfig(Snapshot snapshot);

    void addAdListener(AdEventHolder adListener);

    void loadRemoteConfig(String commonRemoteConfig, String clientId, String clientVersion);

    void loadUtilsJs(String utilsJs, String clientId, String clientVersion);

    void loadWebViewJs(String webViewJs, String clientId, String clientVersion);

    void shutdown();
}
