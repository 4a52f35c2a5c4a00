/*
 * Confirms the unload dialog. When entries are selected and no download is running, it prepares a
 * sync, shows the submitting progress and starts one SyncTask for each selected assignment.
 */
package com.mirodor.classmate.teachercorrect.ui;

import android.view.View;

import com.mirodor.classmate.teachercorrect.data.model.AssignmentItem;

final class ConfirmChooseListener implements View.OnClickListener {
    final ChooseActivity activity;

    ConfirmChooseListener(ChooseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final View v) {
        // The count is stored before the check and equals the number of SyncTasks started; for
        // example, three selected assignments give 3.
        activity.pendingSubmitCount = activity.unloadSelected.size();
        // With an empty selection, or while a download runs, nothing is submitted and the dialog
        // only closes.
        if (activity.pendingSubmitCount == 0 || activity.isDownloading) {
            activity.unloadDialog.dismiss();
        } else {
            activity.prepareSync();
            activity.showProgress(activity.submittingInfo);
            for (final AssignmentItem assignment : activity.unloadSelected) {
                new SyncTask(activity, assignment).execute();
            }
            activity.unloadDialog.dismiss();
        }
    }
}
