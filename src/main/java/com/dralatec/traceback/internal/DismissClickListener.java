/*
 * Error dialog button listener that dismisses the dialog whenever it is clicked, whichever button
 * was pressed.
 */
package com.dralatec.traceback.internal;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener {
    private ErrorDialogTask owner;

    DismissClickListener(ErrorDialogTask owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dlg, int which) {
        dlg.dismiss();
    }
}
