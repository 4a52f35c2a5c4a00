/*
 * Pull-to-refresh handler for the choose grid that starts only one assignment sync at a time,
 * using the activity's isLoading flag as the guard.
 */
package com.mirodor.classmate.teachercorrect.ui;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

final class ChooseRefreshListener implements PullToRefreshBase.OnRefreshListener {
    final ChooseActivity activity;

    ChooseRefreshListener(ChooseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onRefresh(PullToRefreshBase refreshView) {
        // While a load is running, another pull only ends the refresh animation instead of
        // starting a second sync.
        if (!activity.isLoading) {
            activity.isLoading = true;
            activity.syncAssignments();
        } else {
            activity.pullRefreshGrid.onRefreshComplete();
        }
    }

}
