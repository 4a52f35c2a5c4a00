package com.mirodor.classmate.teachercorrect.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.inputmethod.InputMethodManager;

final class LoginRunnable implements Runnable {
    final LoginActivity activity;

    LoginRunnable(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    @SuppressWarnings("deprecation")
    public final void run() {
        activity.messageHandler.sendEmptyMessage(1);
        try {
            if (activity.doLogin() && activity.getMessage()) {
                final InputMethodManager imm = (InputMethodManager) activity
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
                activity.teacherSession.setSelectedClass(null);
                activity.getSubjectList();
                activity.getClassList();
                activity.getKnowledgeList();
                activity.getAnswerPlist();
                activity.getQuestionList();
                activity.getSettings();
                activity.pullStudentList();
                activity.getChapterList();
                activity.teacherSession.setOfflineMode(false);
                final SharedPreferences sh = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
                final SharedPreferences.Editor editor = sh.edit();
                editor.putBoolean("is_online", true);
                editor.commit();
                if (activity.teacherSession.getSelectedClass() == null) {
                    activity.messageHandler.sendEmptyMessage(4);
                } else {
                    activity.messageHandler.sendEmptyMessage(5);
                }
            }
        } catch (final Exception e) {
            activity.messageHandler.sendEmptyMessage(3);
            e.printStackTrace();
        }
    }
}
