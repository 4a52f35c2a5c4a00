/*
 * A ListView that starts a refresh when a touch released far enough below where it began. The
 * touch must start while the first item is visible. It then shows the inner part of its header and
 * calls the listener once. Further pulls are ignored until finishRefresh hides the header again.
 * Only the down and up positions count; moves in between are not tracked.
 */
package com.mirodor.classmate.teachercorrect.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.mirodor.classmate.teachercorrect.R;
import com.mirodor.classmate.teachercorrect.common.AppUtils;

/**
 * 下拉刷新列表：在顶部下拉超过一定距离后显示刷新头并回调
 */
public class MyListView extends ListView {

    // 触发刷新的下拉距离
    private static final int REFRESH_DISTANCE_DP = 80;
    private View refreshHeader;
    private DialogCallback refreshListener;
    private boolean refreshing;
    private boolean pullFromTop;
    private float startY;

    public MyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflated with the list as parent for layout params but not attached; only the refreshing
        // part is toggled, and false keeps the header unselectable.
        View header = LayoutInflater.from(context).inflate(R.layout.view_list_refresh_header, this, false);
        refreshHeader = header.findViewById(R.id.ln_vlrh_refreshing);
        addHeaderView(header, null, false);
    }

    public void setOnRefreshListener(DialogCallback callback) {
        refreshListener = callback;
    }

    /**
     * 结束刷新，隐藏刷新头；未在刷新时什么也不做
     */
    public void finishRefresh() {
        if (refreshing) {
            refreshing = false;
            refreshHeader.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startY = ev.getY();
                pullFromTop = getFirstVisiblePosition() == 0;
                break;
            case MotionEvent.ACTION_UP:
                if (pullFromTop && !refreshing && refreshListener != null
                        && ev.getY() - startY > AppUtils.dpToPx(getContext(), REFRESH_DISTANCE_DP)) {
                    refreshing = true;
                    refreshHeader.setVisibility(View.VISIBLE);
                    refreshListener.onDialogConfirm();
                }
                break;
        }
        // Every event still reaches super, so scrolling and item clicks keep working during a
        // pull.
        return super.dispatchTouchEvent(ev);
    }
}
