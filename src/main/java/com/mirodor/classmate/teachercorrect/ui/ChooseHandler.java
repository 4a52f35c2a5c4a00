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
                    activity.questions = ChooseActivity.getSortedQuestions(activity);
                } else {
                    activity.questions = ChooseActivity.getSortedQuestions(activity);
                }
                activity.questionAdapter.setData(activity.questions, activity.watchMode);
                if (!activity.watchMode.equals("1")) {
                    activity.stuEntries = ChooseActivity.getUnloadList(activity);
                    activity.stuAdapter.setData(activity.stuEntries, activity.watchMode);
                }
                ChooseActivity.updateButtonVisibility(activity);
                ChooseActivity.updateModeColors(activity);
                activity.updateAsmInfo();
                if (activity.pullRefreshGrid != null) {
                    activity.pullRefreshGrid.e();
                    activity.isLoading = false;
                }
                break;
            case 2:
                Toast.makeText(activity, activity.getString(R.string.connect_error), Toast.LENGTH_SHORT)
                        .show();
                break;
            case 20:
                ChooseActivity.showOnlyInfo(activity, activity.autoCorrectingInfo);
                break;
            case 5:
                ChooseActivity.showOnlyInfo(activity, activity.downloadingInfo);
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
                ChooseActivity.onDownloadTaskDone(activity);
                Toast.makeText(activity, activity.getString(R.string.load_fail), Toast.LENGTH_SHORT).show();
                break;
            case 3:
                activity.pendingDownloadCount--;
                ChooseActivity.onDownloadTaskDone(activity);
                break;
            case 11:
                if (activity.watchMode.equals("2")) {
                    activity.questions = ChooseActivity.getSortedQuestions(activity);
                } else {
                    activity.questions = ChooseActivity.getSortedQuestions(activity);
                }
                activity.questionAdapter.setData(activity.questions, activity.watchMode);
                if (!activity.watchMode.equals("1")) {
                    activity.stuEntries = ChooseActivity.getUnloadList(activity);
                    activity.stuAdapter.setData(activity.stuEntries, activity.watchMode);
                }
                ChooseActivity.updateButtonVisibility(activity);
                ChooseActivity.updateModeColors(activity);
                ChooseActivity.refreshIfOnline(activity);
                activity.updateAsmInfo();
                break;
            case 12:
            case 13:
                // 跳转到批改界面
                activity.session.setAssignment(activity.assignmentInfo);
                activity.session.setQuestions(activity.questions);
                activity.session.setStudents(activity.stuEntries);
                activity.session.setSelectedList(activity.selectedList);
                activity.session.setCurrentStuId(activity.currentStuId);
                activity.session.setCurrentQuestionId(activity.currentQuestionId);
                activity.session.setStuListState(activity.stuListState);
                activity.session.setSelectedQuestionIndex(activity.selectedQuestionIndex);
                activity.session.setSelectedStuIndex(activity.selectedStuIndex);
                activity.session.setWatchMode(activity.watchMode);
                Intent intent = new Intent(activity, CorrectActivity.class);
                activity.startActivity(intent);
                break;
            case 8:
                activity.pendingSubmitCount--;
                ChooseActivity.onSubmitTaskDone(activity);
                break;
            case 9:
                ChooseActivity.onSubmitTaskDone(activity);
                activity.pendingSubmitCount--;
                Toast.makeText(activity, activity.getString(R.string.submit_failed), Toast.LENGTH_SHORT)
                        .show();
                break;
            case 10:
                ChooseActivity.showOnlyInfo(activity, activity.submittingInfo);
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
