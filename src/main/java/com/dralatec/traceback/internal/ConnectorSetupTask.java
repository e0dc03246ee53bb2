/*
 * Registers one connector with the loader's owner and decides whether to start it. safeRun maps
 * the connector name to the agent key, builds the connector's JSON state, stores it, then picks
 * one of four outcomes by SDK version: a fixed version string only logs; a name already pending
 * logs and sets a flag; supported SDK and agent versions post a ConnectorStartTask to the agent's
 * connector handler and add the connector to the owner's list; otherwise a flag is set to false
 * and the mismatch is reported and logged. Failures thrown from safeRun reach onThrowableCaught,
 * which logs them with the loader's class name.
 */
package com.dralatec.traceback.internal;

import com.dralatec.traceback.IConnector;
import com.dralatec.traceback.LogUtils;
import com.dralatec.traceback.SafeRunnable;

import org.json.JSONObject;

final class ConnectorSetupTask extends SafeRunnable {
    final ConnectorLoader owner;
    final IConnector connector;

    ConnectorSetupTask(ConnectorLoader loader, IConnector connector) {
        this.owner = loader;
        this.connector = connector;
    }

    // Opaque branch state shared by the string decoder and the callbacks.
    private static int branchCounter;
    private static int branchToggle = 1;
    private static char[] cipherTable = {};
    private static long cipherKey = 55734432555254226L;

    // XORs each table entry with its position times the key and with the mask.
    private static String decodeString(int offset, char mask, int length) {
        char[] chars = new char[length];
        int index = 0;
        while (index < length) {
            int step = branchCounter + 85;
            branchToggle = step % 128;
            chars[index] = (char) (int) (cipherTable[offset + index] ^ index * cipherKey ^ mask);
            index++;
            int nextStep = branchCounter + 89;
            branchToggle = nextStep % 128;
        }
        return new String(chars);
    }

    @Override
    public final void onThrowableCaught(Throwable throwable) {
        // The message is the decoded text followed by the loader's className, logged with the
        // throwable.
        ErrorReporter.logWithLine(decodeString(10, '\ue13e', 23).intern(), decodeString(446, '\u4a31', 29).intern() + this.owner.className, throwable, true, true);
        int step = branchToggle + 93;
        branchCounter = step % 128;
        if (step % 2 != 0) {
            ((ConnectorSetupTask) null).superHashCode();
        }
    }

    @Override
    public final void safeRun() throws Exception {
        int step = branchToggle + 63;
        branchCounter = step % 128;

        // Decoded once and reused as the tag for every log call below.
        String decodedConState = decodeString(10, '\ue13e', 23).intern();
        // Keyed by connector name, so a second connector with the same name overwrites the agent
        // key stored for the first.
        ConnectorManager.displayNamesOf(this.owner.owner).put(this.connector.getConnectorName(), this.owner.agentKey);
        JSONObject connectorState = ConnectorManager.buildConnectorJson(this.connector);
        // This flag is removed at the end of safeRun, so it stays in the shared JSON only while
        // the branches below run.
        connectorState.put(decodeString(0, '\u36d5', 2).intern(), true);
        // The map holds this same object, so flags added to connectorState in the branches below
        // become visible through the map.
        ConnectorManager.connectorJsonOf(this.owner.owner).put(this.connector.getConnectorName(), connectorState);
        String dependVersion = this.connector.getSdkVersion();
        // equals is called on the decoded constant, so a null SDK version does not throw here and
        // falls through to the later checks.
        if (decodeString(2, '\0', 8).intern().equals(dependVersion)) {
            LogUtils.LogDebug(decodedConState, this.connector.getConnectorDisplayName() + decodeString(33, '\u09ac', 22).intern());
        } else if (this.owner.pending.contains(this.connector.getConnectorName())) {
            LogUtils.LogDebug(decodedConState, this.connector.getConnectorDisplayName() + decodeString(55, '\u01e2', 39).intern());
            connectorState.put(decodeString(94, '\0', 3).intern(), true);
        } else if (ConnectorManager.isSdkVersionSupported(this.connector, dependVersion)) {
            if (ConnectorManager.isAgentVersionSupported(this.connector)) {
                ConnectorManager.agentOf(this.owner.owner).getConnectorHandler().post(new ConnectorStartTask(this));
                ConnectorManager.connectorsOf(this.owner.owner).add(this.connector);
                int nextStep = branchToggle + 1;
                branchCounter = nextStep % 128;
            } else {
                // The SDK version passed but the agent version did not: mark the state, report
                // through the owner if enabled, and log both an error and an external error.
                connectorState.put(decodeString(97, '\u7db7', 3).intern(), false);
                ConnectorLoader loader = this.owner;
                ConnectorManager.reportIfEnabled(loader.owner, loader.context, decodeString(100, '\u8eae', 12).intern() + this.owner.agentKey + decodeString(112, '\0', 74).intern());
                ErrorReporter.logWithLine(decodedConState, this.owner.agentKey + decodeString(186, '\ueb74', 19).intern() + this.connector.getConnectorVersion() + decodeString(205, '\0', 34).intern() + this.connector.getMinAgentVersion() + decodeString(239, '\u7bea', 29).intern() + decodeString(268, '\u6cea', 5).intern() + decodeString(273, '\0', 1).intern(), (Throwable) null, true, true);
                LogUtils.ExtLogError(decodedConState, decodeString(274, '\0', 16).intern() + this.owner.agentKey + decodeString(290, '\u10ab', 31).intern());
            }
        } else {
            // The SDK version is not supported: the same pattern, with a message that names the
            // SDK version, display name and connector version.
            connectorState.put(decodeString(321, '\u3212', 3).intern(), false);
            ConnectorLoader loader = this.owner;
            ConnectorManager.reportIfEnabled(loader.owner, loader.context, decodeString(324, '\u3278', 5).intern() + this.owner.agentKey + decodeString(329, '\0', 36).intern() + this.owner.agentKey + decodeString(365, '\u20a6', 40).intern());
            ErrorReporter.logWithLine(decodedConState, this.owner.agentKey + decodeString(405, '\0', 13).intern() + this.connector.getSdkVersion() + decodeString(418, '\u66c8', 28).intern() + this.connector.getConnectorDisplayName() + decodeString(186, '\ueb74', 19).intern() + this.connector.getConnectorVersion(), (Throwable) null, true, true);
            LogUtils.ExtLogError(decodedConState, decodeString(274, '\0', 16).intern() + this.owner.agentKey + decodeString(290, '\u10ab', 31).intern());
        }

        connectorState.remove(decodeString(0, '\u36d5', 2).intern());
    }

    private int superHashCode() {
        return super.hashCode();
    }
}
