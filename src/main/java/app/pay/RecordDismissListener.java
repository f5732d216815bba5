/*
 * Clears the activity's unsavedDialogShown flag whenever the dialog it is attached to closes,
 * whether by a button, the back key or a cancel.
 */
package app.pay;

import android.content.DialogInterface;

import fun.tooling.ui.RecordActivity;

public final class RecordDismissListener implements DialogInterface.OnDismissListener {
    public final RecordActivity activity;

    public RecordDismissListener(RecordActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        activity.unsavedDialogShown = false;
    }
}
