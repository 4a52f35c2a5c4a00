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
        switch (msg.what) {
            case 1:
                if (activity.watchMode.equals("2")) {
                    activity.questions = activity.getSortedQuestions();
                } else {
                    activity.questions = activity.getStudentDisplayList();
                }
                activity.questionAdapter.setData(activity.questions, activity.watchMode);
                if (!activity.watchMode.equals("1")) {
                    activity.stuEntries = activity.getQuestionDisplayList();
                    activity.stuAdapter.setData(activity.stuEntries, activity.watchMode);
                }
                activity.updateButtonVisibility();
                activity.updateModeColors();
                activity.updateNewcomeCount();
                activity.updateUnloadCount();
                activity.updateAsmInfo();
                if (activity.pullRefreshGrid != null) {
                    activity.pullRefreshGrid.onRefreshComplete();
                    activity.isLoading = false;
                }
                break;
            case 2:
                Toast.makeText(activity, activity.getString(R.string.connect_error), Toast.LENGTH_SHORT)
                        .show();
                activity.pullRefreshGrid.onRefreshComplete();
                activity.isLoading = false;
                break;
            case 20:
                activity.showProgress(activity.autoCorrectingInfo);
                break;
            case 5:
                activity.showProgress(activity.downloadingInfo);
                Bundle bundleFive = msg.getData();
                String infoFive = bundleFive.getString("info");
                int mainProgressFive = bundleFive.getInt("mainProgress");
                activity.progressInfoView.setText(activity.getResources().getText(R.string.downLoad) + infoFive
                        + activity.getResources().getText(R.string.de_assignment) + ":" + mainProgressFive + "%");
                activity.progressInfoView.setVisibility(View.VISIBLE);
                break;
            case 21:
                activity.dismissProgress();
                break;
            case 4:
                activity.pendingDownloadCount--;
                activity.finishDownloadIfDone();
                Toast.makeText(activity, activity.getString(R.string.load_fail), Toast.LENGTH_SHORT).show();
                break;
            case 3:
                activity.pendingDownloadCount--;
                activity.finishDownloadIfDone();
                break;
            case 11:
                if (activity.watchMode.equals("2")) {
                    activity.questions = activity.getSortedQuestions();
                } else {
                    activity.questions = activity.getStudentDisplayList();
                }
                activity.questionAdapter.setData(activity.questions, activity.watchMode);
                if (!activity.watchMode.equals("1")) {
                    activity.stuEntries = activity.getQuestionDisplayList();
                    activity.stuAdapter.setData(activity.stuEntries, activity.watchMode);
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
                activity.session.setCorrectStudents(activity.questions);
                activity.session.setQuestionList(activity.stuEntries);
                activity.session.setRectifyList(activity.selectedList);
                activity.session.setStudentId(activity.currentStuId);
                activity.session.setQuestionId(activity.currentQuestionId);
                activity.session.setViewMode(activity.stuListState);
                activity.session.setStudentIndex(activity.selectedQuestionIndex);
                activity.session.setQuestionIndex(activity.selectedStuIndex);
                activity.session.setCorrectMode(activity.watchMode);
                Intent intent = new Intent(activity, CorrectActivity.class);
                activity.startActivity(intent);
                break;
            case 8:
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
