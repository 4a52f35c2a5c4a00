/*
 * Runnable that calls the activity's fetchStuAssignmentList when it runs, so the fetch can be
 * posted or threaded.
 */
package com.mirodor.classmate.teachercorrect.ui;

final class ChooseRefreshRunnable implements Runnable {
    final ChooseActivity activity;

    ChooseRefreshRunnable(ChooseActivity ac) {
        activity = ac;
    }

    @Override
    public final void run() {
        activity.fetchStuAssignmentList();
    }
}
