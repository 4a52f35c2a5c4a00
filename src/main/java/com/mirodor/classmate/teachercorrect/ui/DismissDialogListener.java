/*
 * Dialog button handler that closes its dialog and does nothing else, whichever button was
 * pressed.
 */
package com.mirodor.classmate.teachercorrect.ui;

import android.content.DialogInterface;

final class DismissDialogListener implements DialogInterface.OnClickListener {
    final HomeActivity activity;

    DismissDialogListener(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        dialog.dismiss();
    }
}
