/*
 * Handles one broadcast intent for an interstitial ad receiver by splitting the intent action into
 * an event name and a receiver id, then mapping the event to a call on the owning
 * InterstitialAdIntegration. Actions meant for a different receiver id are ignored. Two click
 * events report a click, but only when none has been reported yet and the stored click URL fails
 * isValidDecodedUrl. Two other events unregister the receiver from LocalBroadcastManager, and the
 * rest report display, report an impression or clear the stored ad data. Every delimiter and event
 * name is built at runtime by decrypt.
 */
package com.dralatec.traceback.integrations.facebook;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.dralatec.traceback.CallbackSafeRunnable;

final class AdActionReceiverRunnable extends CallbackSafeRunnable {

    /**
     * Shared by every decrypt call: decrypt reads byteTable whenever it is non-null and only falls
     * back to shortTable otherwise.
     */
    private static byte[] byteTable = {}; private static short[] shortTable; private static int offsetA = 1641413141; private static int offset = 96; private static int key = -371027244;

    /**
     * Supplies both the id that incoming actions are matched against and the owner that all
     * reporting calls act on.
     */
    private InterstitialAdIntegration.ActionReceiver receiver;

    private Intent intent;

    private Context context;

    AdActionReceiverRunnable(InterstitialAdIntegration.ActionReceiver receiver, Intent intent, Context context) {

        this.receiver = receiver;
        this.intent = intent;
        this.context = context;
    }

    // Decodes an obfuscated string from the lookup tables, walking them backwards.
    private static String decrypt(int charBase, byte xorMask, short addend, int lengthBase, int position) {

        StringBuilder sb = new StringBuilder();
        // Every call passes lengthBase -97, so length becomes -97 + 96 = -1 and the length is
        // always read from the table slot at key + position.
        int length = lengthBase + offset;
        boolean lengthFromTable = length == -1;
        if (lengthFromTable) {
            if (byteTable != null) {
                length = (byte) (byteTable[key + position] + offset);
            } else {
                length = (short) (shortTable[key + position] + offset);
            }
        }
        if (length > 0) {
            // With a table-read length this equals key + position + length - 1, so the loop reads
            // the length - 1 slots after the length slot, from last to first.
            int index = position + length - 2 + key + (lengthFromTable ? 1 : 0);
            // The first character comes from charBase alone and no table entry is used for it.
            char x = (char) (charBase + offsetA);
            sb.append(x);
            for (int n = 1; n < length; n++) {
                short step;
                if (byteTable == null) {
                    step = (short) (shortTable[index] + addend);
                } else {
                    step = (byte) (byteTable[index] + addend);
                }
                index--;
                // Each character is the previous one plus the masked step, so one wrong table
                // entry shifts every character after it.
                x += step ^ xorMask;
                sb.append(x);
            }
        }
        return sb.toString();
    }

    @Override
    public void safeRun() {

        String[] actionParts = intent.getAction().split(decrypt(-1641413083, (byte) 0, (short) 0, -97, 371027244).intern());
        String event = actionParts[0];

        // Matching on the receiver id means an action carrying another receiver's id falls through
        // with no effect.
        if (actionParts[1].equals(receiver.receiverId) && event != null) {

            if (decrypt(-1641413042, (byte) 0, (short) 0, -97, 371027245).intern().equals(event)
                    || decrypt(-1641413042, (byte) 0, (short) 0, -97, 371027282).intern().equals(event)) {

                // This guard lets this path report at most one click per owner.
                if (!InterstitialAdIntegration.isClickReported(receiver.owner)) {

                    // When the stored click URL passes the check it is discarded and nothing is
                    // reported, otherwise the click is sent with a copy of the current ad data.
                    if (AbstractFacebookAdListener.isValidDecodedUrl(InterstitialAdIntegration.getClickUrl(receiver.owner))) {

                        InterstitialAdIntegration.dropClickUrl(receiver.owner);
                    } else {

                        InterstitialAdIntegration.reportClick(
                                receiver.owner,
                                InterstitialAdIntegration.copyAdData(receiver.owner),
                                InterstitialAdIntegration.getAdType(receiver.owner),
                                InterstitialAdIntegration.getPlacementId(receiver.owner),
                                InterstitialAdIntegration.getClickUrl(receiver.owner),
                                decrypt(-1641413043, (byte) 0, (short) 0, -97, 371027322).intern());
                    }
                }
            } else if (decrypt(-1641413042, (byte) 0, (short) 0, -97, 371027324).intern().equals(event)
                    || decrypt(-1641413042, (byte) 0, (short) 0, -97, 371027363).intern().equals(event)) {

                // After unregistering, this receiver gets no further actions, so later events for
                // it are never handled.
                LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
            } else if (decrypt(-1641413042, (byte) 0, (short) 0, -97, 371027401).intern().equals(event)) {

                InterstitialAdIntegration.reportDisplayed(receiver.owner);
            } else if (decrypt(-1641413042, (byte) 0, (short) 0, -97, 371027446).intern().equals(event)) {

                InterstitialAdIntegration.reportImpression(receiver.owner);
            } else if (decrypt(-1641413042, (byte) 0, (short) 0, -97, 371027487).intern().equals(event)) {

                InterstitialAdIntegration.clearAdData(receiver.owner);
            }
        }
    }
}
