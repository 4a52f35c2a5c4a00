/*
 * Closes the activity's unload dialog on click, and leaves the pending selection and any running
 * sync untouched.
 */
package com.mirodor.classmate.teachercorrect.ui;

import android.view.View;

final class CancelClickListener implements View.OnClickListener {
    final ChooseActivity activity;

    CancelClickListener(ChooseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final View v) {
        activity.unloadDialog.dismiss();
    }
}
