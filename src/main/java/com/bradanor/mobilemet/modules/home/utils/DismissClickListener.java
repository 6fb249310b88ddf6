/*
 * A single shared click listener that closes the dialog it belongs to, whatever button was
 * pressed.
 */
package com.bradanor.mobilemet.modules.home.utils;

import android.content.DialogInterface;

public final class DismissClickListener implements DialogInterface.OnClickListener {
    public final static DismissClickListener dismissListener = new DismissClickListener();
    private DismissClickListener() {}

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
