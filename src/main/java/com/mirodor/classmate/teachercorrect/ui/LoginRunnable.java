/*
 * Background login sequence. It shows the progress dialog, logs in and fetches teacher info, then
 * saves the account's lists locally and marks the session online. It then tells LoginHandler
 * whether a class still has to be chosen. Any exception ends with message 3, the connection error.
 */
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
            // fetchTeacherInfo runs only after login returns true. If either call returns false,
            // nothing more is sent from here.
            if (LoginActivity.login(activity) && LoginActivity.fetchTeacherInfo(activity)) {
                final InputMethodManager imm = (InputMethodManager) activity
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                // Closes any open soft keyboard before the screen changes.
                imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
                // The current class is cleared so that restoreSelectedClass sets it from scratch.
                // A null afterwards means no class was selected.
                activity.teacherSession.setCurrentClass(null);
                LoginActivity.restoreSelectedClass(activity);
                LoginActivity.saveClassList(activity);
                LoginActivity.saveSectionList(activity);
                LoginActivity.saveRemarkList(activity);
                LoginActivity.saveTextbookList(activity);
                LoginActivity.saveSubjectList(activity);
                LoginActivity.saveStudentList(activity);
                LoginActivity.saveChapterList(activity);
                activity.teacherSession.setOffline(false);
                final SharedPreferences sh = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
                final SharedPreferences.Editor editor = sh.edit();
                editor.putBoolean("is_online", true);
                // commit is synchronous, so is_online is stored before the result message is sent.
                editor.commit();
                // A null class sends 4, which shows the class panel. Otherwise 5 goes straight to
                // the home screen.
                if (activity.teacherSession.getCurrentClass() == null) {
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
