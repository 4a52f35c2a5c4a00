/*
 * Turns numbered messages into UI work on ChooseActivity by reading and writing the activity's
 * package-visible fields directly. It rebuilds the student and question lists, shows or dismisses
 * progress, and counts pending downloads and submits down before asking the activity whether the
 * batch has finished. It also copies the current selection into the session and opens
 * CorrectActivity, and on a forced logout it clears the saved password and returns to
 * LoginActivity. handleMessage runs on the looper this handler was created on.
 */
package com.mirodor.classmate.teachercorrect.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Toast;

import com.mirodor.classmate.teachercorrect.R;

final class ChooseHandler extends Handler {
    final ChooseActivity activity;

    ChooseHandler(ChooseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message msg) {
        // Some cases use ChooseActivity constants and others bare numbers, but all are matched
        // against msg.what; a message code with no case is ignored.
        switch (msg.what) {
            case ChooseActivity.WHAT_INIT_VIEW:
                // watchMode "2" takes the sorted student list and any other mode takes the plain
                // display list; mode "1" skips the question list, so questions keeps its earlier
                // value.
                if (activity.watchMode.equals("2")) {
                    activity.students = activity.getSortedStudents();
                } else {
                    activity.students = activity.getStudentDisplayList();
                }
                activity.studentAdapter.setData(activity.students, activity.watchMode);
                if (!activity.watchMode.equals("1")) {
                    activity.questions = activity.getQuestionDisplayList();
                    activity.questionAdapter.setData(activity.questions, activity.watchMode);
                }
                activity.updateButtonVisibility();
                activity.updateModeColors();
                activity.updateNewcomeCount();
                activity.updateUnloadCount();
                activity.updateAsmInfo();
                // isLoading is reset here only when the pull-refresh grid exists.
                if (activity.pullRefreshGrid != null) {
                    activity.pullRefreshGrid.onRefreshComplete();
                    activity.isLoading = false;
                }
                break;
            case ChooseActivity.WHAT_ERROR_INFO:
                Toast.makeText(activity, activity.getString(R.string.connect_error), Toast.LENGTH_SHORT)
                        .show();
                // This case calls the grid without a null check, so pullRefreshGrid must be set
                // before this message arrives.
                activity.pullRefreshGrid.onRefreshComplete();
                activity.isLoading = false;
                break;
            case 20:
                activity.showProgress(activity.autoCorrectingInfo);
                break;
            case ChooseActivity.WHAT_DOWNLOAD_PROGRESS:
                activity.showProgress(activity.downloadingInfo);
                // The bundle supplies a name under "info" and an int under "mainProgress"; for
                // example "Math" and 40 give downLoad text + "Math" + de_assignment text + ":40%".
                Bundle bundle = msg.getData();
                String info = bundle.getString("info");
                int mainProgress = bundle.getInt("mainProgress");
                activity.progressInfoView.setText(activity.getResources().getText(R.string.downLoad) + info
                        + activity.getResources().getText(R.string.de_assignment) + ":" + mainProgress + "%");
                activity.progressInfoView.setVisibility(View.VISIBLE);
                break;
            case 21:
                activity.dismissProgress();
                break;
            case 4:
                // A failed download (4) and a finished one (3) both take one off
                // pendingDownloadCount before finishDownloadIfDone checks what is left; only a
                // failure also shows a toast.
                activity.pendingDownloadCount--;
                activity.finishDownloadIfDone();
                Toast.makeText(activity, activity.getString(R.string.load_fail), Toast.LENGTH_SHORT).show();
                break;
            case 3:
                activity.pendingDownloadCount--;
                activity.finishDownloadIfDone();
                break;
            case 11:
                // Same rebuild as WHAT_INIT_VIEW, plus refreshIfOnline, but the refresh grid and
                // isLoading are left alone.
                if (activity.watchMode.equals("2")) {
                    activity.students = activity.getSortedStudents();
                } else {
                    activity.students = activity.getStudentDisplayList();
                }
                activity.studentAdapter.setData(activity.students, activity.watchMode);
                if (!activity.watchMode.equals("1")) {
                    activity.questions = activity.getQuestionDisplayList();
                    activity.questionAdapter.setData(activity.questions, activity.watchMode);
                }
                activity.updateButtonVisibility();
                activity.updateModeColors();
                activity.updateNewcomeCount();
                activity.updateUnloadCount();
                activity.refreshIfOnline();
                activity.updateAsmInfo();
                break;
            case 12:
            case 13:
                // 跳转到批改界面
                activity.session.setHomework(activity.assignmentInfo);
                activity.session.setCorrectStudents(activity.students);
                activity.session.setQuestionList(activity.questions);
                activity.session.setRectifyList(activity.selectedList);
                activity.session.setStudentId(activity.currentStuId);
                activity.session.setQuestionId(activity.currentQuestionId);
                activity.session.setViewMode(activity.stuListState);
                activity.session.setStudentIndex(activity.selectedStudentIndex);
                activity.session.setQuestionIndex(activity.selectedQuestionIndex);
                activity.session.setCorrectMode(activity.watchMode);
                Intent intent = new Intent(activity, CorrectActivity.class);
                activity.startActivity(intent);
                break;
            case 8:
                // Submit results work like downloads: 8 counts one submission off, and 9 also sets
                // submitFailed before finishSubmitIfDone runs.
                activity.pendingSubmitCount--;
                activity.finishSubmitIfDone();
                break;
            case 9:
                activity.pendingSubmitCount--;
                activity.submitFailed = true;
                activity.finishSubmitIfDone();
                Toast.makeText(activity, activity.getString(R.string.submit_failed), Toast.LENGTH_SHORT)
                        .show();
                break;
            case 10:
                activity.showProgress(activity.submittingInfo);
                break;
            case 14:
                Toast.makeText(activity, activity.getString(R.string.account_login_in_other_places),
                        Toast.LENGTH_SHORT).show();
                // Clearing defaultPassword stops LoginActivity.onCreate from logging in on its
                // own, because it does so only when both the saved account and the saved password
                // are non-empty.
                SharedPreferences preferences = PreferenceManager
                        .getDefaultSharedPreferences(activity.getApplicationContext());
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("defaultPassword", "");
                editor.commit();
                Intent i = new Intent(activity, LoginActivity.class);
                activity.startActivity(i);
                activity.finish();
                break;
        }
    }
}
