/*
 * Validates the recording name typed into a dialog. Once the dialog is shown, it takes over the
 * positive button: a blank name shows a toast and leaves the dialog open, and any other name is
 * saved through RecordActivity.saveRecording before the dialog closes.
 */
package app.pay;

import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import fun.tooling.R;
import fun.tooling.ui.RecordActivity;

import kotlin.text.StringsKt;

public final class NameDialogShowListener implements DialogInterface.OnShowListener {
    public final RecordActivity activity;
    public final AlertDialog dialog;

    public NameDialogShowListener(RecordActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        final TextView nameView = dialog.findViewById(R.id.name);
        // Without the name field, the positive button keeps its default behaviour.
        if (null == nameView) return;

        // The button exists only after show, and this listener replaces the default one, which
        // would close the dialog even for a blank name.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                CharSequence text = nameView.getText();
                String name = text != null ? text.toString() : null;
                // Null, empty and whitespace-only text such as "  " all count as blank.
                if (name == null || StringsKt.isBlank(name)) {
                    Toast.makeText(activity, R.string.name_blank, Toast.LENGTH_SHORT).show();
                } else {
                    RecordActivity.saveRecording(activity, name);
                    dialogInterface.dismiss();
                }
            }
        });
    }
}
