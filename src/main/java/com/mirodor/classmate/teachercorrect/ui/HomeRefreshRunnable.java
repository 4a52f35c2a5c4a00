/*
 * Runnable that calls the home activity's loadRemoteAssignments when it runs, so the remote load
 * can be posted or threaded.
 */
package com.mirodor.classmate.teachercorrect.ui;

final class HomeRefreshRunnable implements Runnable {
    final HomeActivity activity;

    HomeRefreshRunnable(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.loadRemoteAssignments();
    }
}
