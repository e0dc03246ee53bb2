/*
 * Holds an agent's loaded connectors and runs their life cycle: start posts startup work to the
 * main thread, loadConnectors posts one loader per connector name to a worker, and sendStopAll and
 * shutdown post stop work to the agent's connector handler. Connector version data and string
 * settings are kept in two maps, which connectorsToJson and settingsToJson write out, each under
 * its own fixed key. Package-level static helpers read or replace this state, and the synchronized
 * getters return the live collections rather than copies. Every fixed text is built at run time by
 * decrypt from one character table.
 */
package com.dralatec.traceback.internal;

import android.content.Context;
import android.text.TextUtils;

import com.dralatec.traceback.AdListener;
import com.dralatec.traceback.IAgent;
import com.dralatec.traceback.IConnector;
import com.dralatec.traceback.LogUtils;
import com.dralatec.traceback.DralatecTraceback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class ConnectorManager {
	private static char[] encodedChars = {};
	private static long key = -3370203170878445332L;

	/**
	 * Set by the first start call only. It decides between the startup task and the plain callback
	 * task, and it is read and written under the instance lock.
	 */
	private boolean started = false;
	List<IConnector> connectors;
	
	private Map<String, JSONObject> connectorJson;
	private Map<String, String> stringSettings;
	
	SettingsStore config;
	IAgent agent;

	/**
	 * Copied from the constructor argument; reportIfEnabled checks it before each report.
	 */
	boolean enabled = true;

	List<String> connectorNames;
	Map<String, String> displayNames;

	/**
	 * The agent is built here, so it is non-null once construction ends, and an EventExpander
	 * bound to this manager is registered on the agent's ad event sender.
	 */
	public ConnectorManager(Context activity, SettingsStore config,
            ValueRegistry fetcher, AdRequester agentAdRequester,
            boolean agentEnabled)
    {
    	connectors = new ArrayList<IConnector>();
    	connectorJson = new HashMap<String, JSONObject>();
    	stringSettings = new HashMap<String, String>();
    	connectorNames = new ArrayList<String>();
    	displayNames = new HashMap<String, String>();
    	
        this.config = config;
        this.agent = new ConnectorAgent(activity, fetcher,
                                        agentAdRequester, config);
        this.agent.getAdEventSender().addExpander(new EventExpander(this));
        this.enabled = agentEnabled;
    }

	static Map<String, JSONObject> connectorJsonOf(ConnectorManager manager) {
		return manager.getConnectorJson();
	}

	static Map<String, String> stringSettingsOf(ConnectorManager manager) {
		return manager.getStringSettings();
	}

	static Map<String, String> displayNamesOf(ConnectorManager manager) {
		return manager.displayNames;
	}

	static IAgent agentOf(ConnectorManager manager) {
		return manager.agent;
	}

	static List<IConnector> connectorsOf(ConnectorManager manager) {
		return manager.getConnectors();
	}

	static List<IConnector> clearConnectors(ConnectorManager manager) {
		manager.connectors = null;
		return null;
	}

	static List<String> connectorNamesOf(ConnectorManager manager) {
		return manager.connectorNames;
	}

	/**
	 * Returns a new list, so callers can iterate or change it without touching the manager's own
	 * list.
	 */
	static List<IConnector> copyConnectors(ConnectorManager manager) {
		return new ArrayList<IConnector>(manager.getConnectors());
	}

	static SettingsStore configOf(ConnectorManager manager) {
		return manager.config;
	}

	static JSONObject buildConnectorJson(IConnector connector) {
		return connectorToJson(connector);
	}

	static List<String> setConnectorNames(ConnectorManager manager,
			List<String> names)
	{
		manager.connectorNames = names;
		return names;
	}

    public final AdTracker getAdEventSender() {
		return agent.getAdEventSender();
	}

	synchronized final Map<String, JSONObject> getConnectorJson() {
		return connectorJson;
	}

	synchronized final Map<String, String> getStringSettings() {
		return stringSettings;
	}

	synchronized final List<IConnector> getConnectors() {
		return connectors;
	}

	public final JSONObject connectorsToJson() {
		JSONObject result = new JSONObject();
		JSONObject entries = new JSONObject();
		try {
			// The loop walks a copy of the key set and looks each name up again, so each
			// connector's JSON becomes one entry of the nested object.
			for (String name : new HashSet<String>(getConnectorJson().keySet())) {
				entries.put(name, getConnectorJson().get(name));
			}
			// On a JSONException the error is logged and the result, possibly empty, is still
			// returned, never null.
			result.put(decrypt(0, '\0', 4).intern(), entries);
		} catch (JSONException e) {
			LogUtils.LogError(decrypt(4, '\u1f62', 23).intern(),
					decrypt(27, '\0', 31).intern(), e);
		}
		return result;
	}

	public final JSONObject settingsToJson() {
		JSONObject result = new JSONObject();
		JSONObject entries = new JSONObject();
		try {
			// Same pattern as connectorsToJson: each setting name maps to its string value in the
			// nested object.
			for (String name : new HashSet<String>(getStringSettings().keySet())) {
				entries.put(name, getStringSettings().get(name));
			}
			result.put(decrypt(58, '\0', 4).intern(), entries);
		} catch (JSONException e) {
			LogUtils.LogError(decrypt(4, '\u1f62', 23).intern(),
					decrypt(62, '\0', 29).intern(), e);
		}
		return result;
	}

	/**
	 * Builds a two-field object from the connector's own version and its SDK version; a failure is
	 * logged and leaves the object partly filled.
	 */
	static JSONObject connectorToJson(IConnector connector) {
		JSONObject result = new JSONObject();
		try {
			result.put(JsonKeys.CONNECTOR_VERSION, connector.getConnectorVersion());
			result.put(JsonKeys.SDK_VERSION, connector.getSdkVersion());
		} catch (JSONException e) {
			LogUtils.LogError(decrypt(4, '\u1f62', 23).intern(),
					decrypt(115, '\u75a3', 37).intern(), e);
		}
		return result;
	}
	
    /**
     * Synchronized so two concurrent calls can't both see started as false and post two startup
     * tasks.
     */
    public final synchronized void start(final Context activity,
    		final Runnable advancedSettingsCallback)
    {
        if (!started) {
			BackgroundExecutor.runOnMainThread(new StartupTask(this, activity,
					advancedSettingsCallback));
			started = true;
		} else {
			BackgroundExecutor.runOnMainThread(new DirectRunTask(this,
					advancedSettingsCallback));
		}
    }

	// Queues loading of each named connector class, then the completion callback.
	static void loadConnectors(ConnectorManager manager, Context activity,
			List loaded, List<String> names,
			Runnable advancedSettingsCallback)
	{
		for (String name : new ArrayList<String>(names)) {
			// For a name such as "Foo", the class name is the package of DralatecTraceback, a
			// fixed segment, "foo", another fixed segment, then "Foo".
			String className = DralatecTraceback.class.getPackage().getName()
					+ decrypt(91, '\0', 14).intern() + name.toLowerCase()
					+ decrypt(105, '\u2636', 10).intern() + name;
			// Each loader gets the shared loaded list and the name as given.
			BackgroundExecutor.postToWorker(new ConnectorLoader(manager, className,
					activity, name, loaded));
		}
		// Posted after every loader has been queued, so it follows them in posting order.
		BackgroundExecutor.postToWorker(new ManagedRunTask(manager,
				advancedSettingsCallback));
	}

	// Stops and removes every running connector whose name is in the list.
	static void sendStopAll(ConnectorManager manager, final List<String> requested) {
		// Matches are collected from a copy of the list, and removal happens in a second loop, so
		// the live list is never changed while it is being iterated.
		List<IConnector> termination = new ArrayList<IConnector>();
		for (IConnector connector : new ArrayList<IConnector>(
				manager.getConnectors())) {
			if (requested.contains(connector.getConnectorName())) {
				termination.add(connector);
			}
		}
		for (final IConnector connector : termination) {
			LogUtils.LogDebug(decrypt(4, '\u1f62', 23).intern(),
					decrypt(164, '\ufe8f', 10).intern()
					+ connector.getConnectorDisplayName()
					+ decrypt(174, '\uecf2', 10).intern());
			// The stop work runs later on the connector handler, but the connector leaves the list
			// at once, so later lookups no longer see it.
			manager.agent.getConnectorHandler().post(
					new ConnectorShutdownRunnable(manager, connector));
			manager.getConnectors().remove(connector);
		}
	}

	static boolean isAgentVersionSupported(IConnector connector) {
		// Passes when the fixed agent version string from the table compares equal to or above the
		// connector's minimum.
		return Utils.compareVersions(decrypt(159, '\0', 5).intern(),
				connector.getMinAgentVersion()) >= 0;
	}

	static List<String> displayNamesFor(ConnectorManager manager,
			List<String> names)
	{
		List<String> result = new ArrayList<String>();
		// Names with no display name are skipped, so the result can be shorter than the input;
		// order follows the input.
		for (String name : names) {
			String displayName = manager.displayNames.get(name);
			if (displayName != null) {
				result.add(displayName);
			}
		}
		return result;
	}

	// A matching marker value is always accepted; otherwise the version
	// must lie within the connector's supported SDK range.
	static boolean isSdkVersionSupported(IConnector connector, String sdkVersion) {
		if (decrypt(152, '\u5e54', 7).intern().equals(sdkVersion)) {
			return true;
		}
		// Null or empty versions fail. Both bounds are inclusive: with a range of 1.0 to 2.0, both
		// 1.0 and 2.0 pass when compareVersions returns zero for equal versions.
		return !TextUtils.isEmpty(sdkVersion)
				&& Utils.compareVersions(sdkVersion, connector.getMinSdkVersion()) >= 0
				&& Utils.compareVersions(sdkVersion, connector.getMaxSdkVersion()) <= 0;
	}

	static void reportIfEnabled(ConnectorManager manager, Context activity,
			String value)
	{
		if (manager.enabled) {
			Utils.report(activity, value);
		}
	}

	public final void register(final Snapshot snapshot) {
		// Configuration runs on the connector handler, not on the calling thread.
		agent.getConnectorHandler().post(
				new ConnectorConfigTask(this, snapshot));
    }

    public final void addAdListener(final AdListener adListener) {
    	agent.getAdEventSender().setAdListener(adListener);
    }
	
    public final synchronized void shutdown() {
    	// The shutdown task is posted before agent.shutdown is called.
    	agent.getConnectorHandler().post(new ConnectorShutdownTask(this));
        agent.shutdown();
    }

	// Decodes an obfuscated string from the shared character table.
	static String decrypt(int offset, char mask, int length) {
		char[] chars = new char[length];
		for (int index = 0; index < length; index++) {
			// Each table character is XORed with index times key and with mask, then cut to 16
			// bits; offset plus length must stay within the table.
			chars[index] = (char) (int) (encodedChars[offset + index] ^ index * key ^ mask);
		}
		return new String(chars);
	}
}
