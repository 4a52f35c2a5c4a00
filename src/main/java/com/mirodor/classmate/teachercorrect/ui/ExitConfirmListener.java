/*
 * Exit dialog button handler: it closes the dialog, then finishes the home activity.
 */
package com.mirodor.classmate.teachercorrect.ui;

import android.content.DialogInterface;

final class ExitConfirmListener implements DialogInterface.OnClickListener {
    final HomeActivity activity;

    ExitConfirmListener(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        // The dialog is dismissed before finish so it does not outlive the activity.
        dialog.dismiss();
        activity.finish();
    }
}
