/*
 * Finishes the recording screen when the dialog button it is set on is pressed; which button it
 * was is ignored.
 */
package app.pay;

import android.content.DialogInterface;

import fun.tooling.ui.RecordActivity;

public final class RecordExitListener implements DialogInterface.OnClickListener {
    public final RecordActivity activity;

    public RecordExitListener(RecordActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
