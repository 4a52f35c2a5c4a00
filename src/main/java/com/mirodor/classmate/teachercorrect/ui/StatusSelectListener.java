/*
 * Handles a pick in the status popup. It stores the matching status value on the activity and
 * copies the picked row's text into the status label. It then posts message 10 to the activity's
 * handler and closes the popup.
 */
package com.mirodor.classmate.teachercorrect.ui;

import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.mirodor.classmate.teachercorrect.R;

final class StatusSelectListener implements AdapterView.OnItemClickListener {
    // 全部、未完成、已完成，对应filterAssignments的状态值
    static final String[] STATUS_IDS = {"0", "2", "10"};
    final HomeActivity activity;

    StatusSelectListener(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        // position indexes STATUS_IDS directly, so the popup rows must be in this order, at most
        // three, and each row view must be a TextView.
        activity.currentStatusId = STATUS_IDS[position];
        ((TextView) activity.findViewById(R.id.tv_ah_status)).setText(((TextView) view).getText());
        final Message msg = new Message();
        msg.what = 10;
        activity.handler.sendMessage(msg);
        activity.statusPopup.dismiss();
    }
}
