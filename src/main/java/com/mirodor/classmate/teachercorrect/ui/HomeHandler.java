/*
 * Main-thread handler that applies background results to the home screen, chosen by message what.
 * Code 2 reports a connection failure, 5 updates one row's download controls and 10 re-filters and
 * shows the assignment list. Code 12 refreshes the header and the assignments after a class
 * change, and 13 forces a logout. Cases 2 and 10 also end the pull-refresh animation, and unknown
 * codes are ignored.
 */
package com.mirodor.classmate.teachercorrect.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.mirodor.classmate.teachercorrect.R;
import com.mirodor.classmate.teachercorrect.ui.widget.CircleProgress;

final class HomeHandler extends Handler {
    final HomeActivity activity;

    HomeHandler(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void handleMessage(final Message msg) {
        switch (msg.what) {
            case 2: //服务器连接失败
                Toast.makeText(activity, activity.getString(R.string.connect_error), Toast.LENGTH_SHORT).show();
                // The refresh indicator is closed even on failure, so the list does not stay in
                // its loading state.
                activity.assignmentListView.finishRefresh();
                break;
            case 5: //下载题目文件
                final Bundle data = msg.getData();
                final String tag = data.getString("tag");
                // Rows are found by the tag the sender put in the bundle. A row not currently in
                // the list view gives null, and the update is dropped.
                final View itemView = activity.assignmentListView.findViewWithTag(tag);
                if (itemView != null) {
                    final CircleProgress circleDownloadProgress = (CircleProgress) itemView
                            .findViewById(R.id.cp_vila_download);
                    final ImageButton ibDownload = (ImageButton) itemView.findViewById(R.id.ib_vila_download);
                    final ImageButton ibOpen = (ImageButton) itemView.findViewById(R.id.btn_vila_open);
                    // Each state shows exactly one control: the progress ring for 0 and 3, the
                    // download button for 2 and the open button for 1. Any other arg1 changes
                    // nothing.
                    if (msg.arg1 == 0) { //正在下载
                        ibOpen.setVisibility(View.GONE);
                        ibDownload.setVisibility(View.GONE);
                        circleDownloadProgress.setVisibility(View.VISIBLE);
                        // The progress value is read from the bundle's mainProgress int, while
                        // state 3 always restarts the ring at 0.
                        circleDownloadProgress.setProgress(data.getInt("mainProgress"));
                    } else if (msg.arg1 == 2) { //下载失败
                        final String info = data.getString("info");
                        ibOpen.setVisibility(View.GONE);
                        ibDownload.setVisibility(View.VISIBLE);
                        circleDownloadProgress.setVisibility(View.GONE);
                        Toast.makeText(activity, info, Toast.LENGTH_SHORT).show();
                    } else if (msg.arg1 == 1) { //下载成功
                        ibOpen.setVisibility(View.VISIBLE);
                        ibDownload.setVisibility(View.GONE);
                        circleDownloadProgress.setVisibility(View.GONE);
                    } else if (msg.arg1 == 3) { //准备下载
                        ibOpen.setVisibility(View.GONE);
                        ibDownload.setVisibility(View.GONE);
                        circleDownloadProgress.setVisibility(View.VISIBLE);
                        circleDownloadProgress.setProgress(0);
                    }
                }
                break;
            case 10: //展示题目列表
                // filterAssignments reads assignmentList, so holding its lock keeps any writer
                // that locks the same list from changing it during the filter.
                synchronized (activity.assignmentList) { //防止在查询的时候list发生更新
                    activity.assignmentAdapter.setData(activity.filterAssignments());
                }

                activity.assignmentListView.finishRefresh();
                break;
            case 13: //帐号在其他地点登录
                Toast.makeText(activity, activity.getString(R.string.account_login_in_other_places), Toast.LENGTH_SHORT)
                        .show();
                //清除掉密码，自动退出登录状态
                final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity
                        .getApplicationContext());
                final SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("defaultPassword", "");
                // commit writes synchronously, so the cleared password is stored before
                // LoginActivity starts.
                editor.commit();
                //回到登录界面
                final Intent intent = new Intent(activity, LoginActivity.class);
                activity.startActivity(intent);
                // Home is finished so that back cannot return to it after the logout.
                activity.finish();
                break;
            case 12: //切换班级
                // The header is refreshed before the reload, so it names the new class first.
                activity.refreshHeader();
                activity.refreshAssignments();
                break;
        }
    }
}
