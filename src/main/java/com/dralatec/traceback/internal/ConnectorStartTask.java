/*
 * Runs a connector's initialization as a SafeRunnable and logs a debug line with the connector's
 * display name once it returns. If anything is thrown, onThrowableCaught sets a false flag in the
 * connector's entry of the manager's per-connector JSON, then reports the throwable through
 * ErrorReporter and an external error log. Both paths reach the connector through owner, so owner
 * must hold a connector before the task runs.
 */
package com.dralatec.traceback.internal;

import com.dralatec.traceback.LogUtils;
import com.dralatec.traceback.SafeRunnable;

import org.json.JSONException;
import org.json.JSONObject;

final class ConnectorStartTask extends SafeRunnable {
    /**
     * Setup task that supplies the connector; its owner chain (owner.owner.owner) leads to the
     * object ConnectorManager.connectorJsonOf is given.
     */
    private ConnectorSetupTask owner;

    ConnectorStartTask(ConnectorSetupTask owner) {
        this.owner = owner;
    }

    @Override
    public final void safeRun() {
        // The debug line is logged only if initialize returns without throwing.
        owner.connector.initialize();
        LogUtils.LogDebug(decodeString(new int[]{}, 23).intern(), owner.connector.getConnectorDisplayName() + decodeString(new int[]{}, 35).intern());
    }

    @Override
    public final void onThrowableCaught(Throwable tr) {
        // Expects the value under the connector's name to be a JSONObject; if the key is missing,
        // get throws JSONException and the flag is not set.
        try {
            ((JSONObject)ConnectorManager.connectorJsonOf(owner.owner.owner).get(owner.connector.getConnectorName())).put(decodeString(new int[]{}, 4).intern(), false);
        } catch (JSONException e) {
            // A failed flag update is only logged, and the error reporting below still runs.
            LogUtils.LogError(decodeString(new int[]{}, 23).intern(), decodeString(new int[]{}, 44).intern(), e);
        }
        ErrorReporter.logWithLine(decodeString(new int[]{}, 23).intern(), decodeString(new int[]{}, 19).intern() + owner.connector.getConnectorDisplayName() + decodeString(new int[]{}, 10).intern(), tr, true, true);
        LogUtils.ExtLogError(decodeString(new int[]{}, 23).intern(), decodeString(new int[]{}, 44).intern() + owner.connector.getConnectorDisplayName() + decodeString(new int[]{}, 11).intern());
    }

    // Decodes an embedded string constant, four chars per block.
    private static String decodeString(int[] iArr, int i) {
        tick = (mark + 121) % 128;
        char[] cArr = new char[4];
        char[] cArr2 = new char[(iArr.length << 1)];
        // Each call works on its own copy, so the shared key table is never handed to
        // transformBlock.
        int[] iArr2 = (int[]) keyTable.clone();
        int i2 = 0;
        // Each int gives two chars (high 16 bits, then low 16 bits), so every pass over two ints
        // fills four output chars.
        while (i2 < iArr.length) {
            tick = (mark + 79) % 128;
            cArr[0] = (char) (iArr[i2] >> 16);
            cArr[1] = (char) iArr[i2];
            cArr[2] = (char) (iArr[i2 + 1] >> 16);
            cArr[3] = (char) iArr[i2 + 1];
            XteaCipher.transformBlock(cArr, iArr2, false);
            cArr2[i2 << 1] = cArr[0];
            cArr2[(i2 << 1) + 1] = cArr[1];
            cArr2[(i2 << 1) + 2] = cArr[2];
            cArr2[(i2 << 1) + 3] = cArr[3];
            i2 += 2;
            tick = (mark + 31) % 128;
        }
        // Only the first i decoded chars form the result.
        String str = new String(cArr2, 0, i);
        mark = (tick + 35) % 128;
        return str;
    }

    private static int[] keyTable = new int[0];

    private static int mark = 0;

    private static int tick = 1;
}
