/*
 * Told by a preference dialog (NoteBarPrefsDialog) that the user made a choice and the dialog closed.
 */
package com.bradanor.mobilemet.dialogs;

public interface DialogDelegate {
    void dialogClosed();
}
