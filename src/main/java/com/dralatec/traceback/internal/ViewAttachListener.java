/*
 * Waits for a target's views to appear after a layout and then attaches to them. On every layout
 * change it asks the tracker to collect views for the target; an empty result returns and leaves
 * the listener registered for the next layout. Once views exist it removes itself from the found
 * view unless the tracker's options ask to wait for views, then attaches the collected views and
 * reports the first one with an empty JSON object. Each stage logs its throwable and ends the
 * callback, so a failure in one stage skips the stages after it.
 */
package com.dralatec.traceback.internal;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

final class ViewAttachListener implements View.OnLayoutChangeListener {
    private Object target;
    private AbstractAdTracker handler;

    ViewAttachListener(AbstractAdTracker handler, Object target) {
        this.handler = handler;
        this.target = target;
    }

    private static long cipherKey = 4648429762861417441L;
    // Opaque branch state shared by the string decoder and the layout callback.
    private static int branchCounter = 0;
    private static int branchToggle = 1;

    // The first four decoded chars are a header that keys the rest of the string.
    private static String decodeString(String encoded) {
        char[] chars = null;
        int step = branchToggle + 65;
        branchCounter = step % 128;
        if (encoded != null) {
            int nextStep = branchToggle + 89;
            branchCounter = nextStep % 128;
            chars = encoded.toCharArray();
            if (nextStep % 2 != 0) {
                ((ViewAttachListener) null).superHashCode();
            }
            int afterStep = branchCounter + 113;
            branchToggle = afterStep % 128;
        }

        // After shuffling with the key, each char from index 4 on is XORed with header char i % 4
        // and with (i - 4) times the key, keeping the low 16 bits; the input must decode to at
        // least four chars.
        char[] decoded = StringCipher.shuffleChars(cipherKey, chars);
        for (int i = 4; i < decoded.length; i++) {
            decoded[i] = (char) (int) (decoded[i] ^ decoded[i % 4] ^ (i - 4) * cipherKey);
        }
        return new String(decoded, 4, decoded.length - 4);
    }

    @Override
    public final void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        List list;
        try {
            list = new ArrayList<>();
            this.handler.collectViews(this.target, list);
            // Nothing to attach yet; the listener stays registered, so the next layout change
            // tries again.
            if (list.size() <= 0) {
                return;
            }
        } catch (Throwable e) {
            ErrorReporter.logError(decodeString("").intern(), decodeString("").intern(), e, false);
            return;
        }

        int step = branchCounter + 33;
        branchToggle = step % 128;

        try {
            View attachedView = this.handler.findView(this.target);
            // The listener is removed only when the view is found and the options do not ask to
            // wait; otherwise it keeps firing on every layout.
            if (attachedView != null && !this.handler.options.waitForViews) {
                attachedView.removeOnLayoutChangeListener(this);
                int removeStep = branchCounter + 61;
                branchToggle = removeStep % 128;
            }
        } catch (Throwable e) {
            ErrorReporter.logError(decodeString("").intern(), decodeString("").intern(), e, false);
            return;
        }

        try {
            this.handler.attachViews(this.target, list);
            // The list holds at least one view here, since an empty list returned earlier.
            this.handler.onViewAttached(new JSONObject(), list.get(0), this.target);
        } catch (Throwable e) {
            ErrorReporter.logError(decodeString("").intern(), decodeString("").intern(), e, false);
        }
    }

    private int superHashCode() {
        return super.hashCode();
    }
}
