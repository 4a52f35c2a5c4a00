/*
 * Runnable that calls the activity's autoCorrectAnswers when it runs, so that work can be posted
 * or threaded.
 */
package com.mirodor.classmate.teachercorrect.ui;

final class ChooseLoadRunnable implements Runnable {
    final ChooseActivity activity;

    ChooseLoadRunnable(ChooseActivity ac) {
        activity = ac;
    }

    @Override
    public final void run() {
        activity.autoCorrectAnswers();
    }
}
