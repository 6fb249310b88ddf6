/*
 * Single-choice dialog for the note-bar temperature option, with the application's current mode
 * pre-checked. Tapping an option saves its index as the new mode, tells the optional delegate, and
 * closes the dialog.
 */
package com.bradanor.mobilemet.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.bradanor.mobilemet.R;
import com.bradanor.mobilemet.modules.application.SybeMexApplication;

public class NoteBarPrefsDialog extends DialogFragment {
    private SybeMexApplication app;
    public DialogDelegate delegate;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = SybeMexApplication.getInstance();
    }

    @Override
    public @NonNull
    Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialog);
        builder.setTitle(R.string.noteBarTemp);
        // which is the tapped position in the noteBarTempOptions array, and that index is stored
        // as the mode; for example, the third item stores 2.
        builder.setSingleChoiceItems(R.array.noteBarTempOptions, app.getNoteBarTempMode(), (dialog, which) -> {
            app.setNoteBarTempMode(which);

            if (delegate != null) {
                delegate.dialogClosed();
            }

            getDialog().dismiss();
        });

        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }
}
