/*
 * Dialog button handler whose click does nothing, so the dialog's default behaviour alone decides
 * what pressing the button does.
 */
package com.mirodor.classmate.teachercorrect.ui;

import android.content.DialogInterface;

final class EmptyDialogListener implements DialogInterface.OnClickListener {
    final LoginActivity activity;

    EmptyDialogListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
    }
}
