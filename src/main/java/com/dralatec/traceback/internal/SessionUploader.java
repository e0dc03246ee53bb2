/*
 * Result callback that, once settings arrive, restarts the owning StartupTask's connectors. It
 * saves display names for the current connector names and replaces the name list with a new list
 * from SettingsStore. It then sends a stop to every connector under the names now held and loads
 * connectors again, passing the saved display names. Debug messages are logged between the steps.
 */
package com.dralatec.traceback.internal;

import com.dralatec.traceback.LogUtils;

import java.util.List;

final class SessionUploader implements ResultListener {
    private static long longMask;
    private static int intMask;
    private static char charMask = '\u7d49';
    private StartupTask owner;

    SessionUploader(StartupTask owner) {
        this.owner = owner;
    }

    @Override
    public final void onResult(SettingsStore settingsStore) {
        // Captured before setConnectorNames replaces the list, so the load step still receives
        // names derived from the earlier set.
        List copy = ConnectorManager.displayNamesFor(owner.owner, ConnectorManager.connectorNamesOf(owner.owner));
        ConnectorManager.setConnectorNames(owner.owner, SettingsStore.createList());
        LogUtils.LogDebug(decode('\0', -725696444, "", "", "").intern(), decode('\u956b', 0, "", "", "").intern());
        // Reads the names after the replacement, so the stop and load steps both use the new list.
        ConnectorManager.sendStopAll(owner.owner, ConnectorManager.connectorNamesOf(owner.owner));
        LogUtils.LogDebug(decode('\0', -725696444, "", "", "").intern(), decode('\uba68', 663487206, "", "", "").intern());
        // An EmptySafeRunnable wrapping this instance is passed as the runnable for the loading
        // step.
        ConnectorManager.loadConnectors(owner.owner, owner.ctx, ConnectorManager.connectorNamesOf(owner.owner), copy, new EmptySafeRunnable(this));
    }

    // Decodes an obfuscated string constant
    private static String decode(char key, int param, String s1, String s2, String s3) {
        char cArr[] = s3 != null ? s3.toCharArray() : null;
        char s2c[] = s2 != null ? s2.toCharArray() : null;
        char s1Mix[] = (s1 != null ? s1.toCharArray() : null).clone();
        char s2Mix[] = s2c.clone();
        s1Mix[0] = (char)(key ^ s1Mix[0]);
        s2Mix[2] += (char) param;
        int cSize = cArr.length;
        char results[] = new char[cSize];
        // Same scheme as in SessionEvent: each output char XORs the s3 char with a mixed s1 entry
        // and the three static masks.
        for (int i = 0; i < cSize; i++) {
            CharPairMixer.mixChars(s1Mix, s2Mix, i);
            results[i] = (char)(cArr[i] ^ s1Mix[(i + 3) % 4] ^ longMask ^ intMask ^ charMask);
        }
        return new String(results);
    }
}
