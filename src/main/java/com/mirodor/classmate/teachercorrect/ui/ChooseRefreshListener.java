package com.mirodor.classmate.teachercorrect.ui;

final class ChooseRefreshListener implements com.handmark.pulltorefresh.library.b {
    final ChooseActivity activity;

    ChooseRefreshListener(ChooseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void a() {
        if (!activity.isLoading) {
            activity.isLoading = true;
            activity.syncAssignments();
        } else {
            activity.pullRefreshGrid.e();
        }
    }

}
