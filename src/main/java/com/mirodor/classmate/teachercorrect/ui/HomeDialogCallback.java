/*
 * Callback that reloads the home screen's assignments when the user confirms the dialog it is
 * attached to.
 */
package com.mirodor.classmate.teachercorrect.ui;

import com.mirodor.classmate.teachercorrect.ui.widget.DialogCallback;

final class HomeDialogCallback implements DialogCallback {
    final HomeActivity activity;

    HomeDialogCallback(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDialogConfirm() {
        activity.refreshAssignments();
    }
}
