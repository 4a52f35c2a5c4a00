/*
 * Stand-in for the pull-to-refresh library (com.handmark.pulltorefresh.library, as the app
 * knows it under its ProGuard names). No published artifact has these names, so this small
 * replacement lives in stubs/ and is compiled with the app's own code.
 * It wraps one GridView; a downward pull while the grid is at its top shows a spinner header,
 * and a release past the threshold calls the listener once. e() ends the refreshing state.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

public class PullToRefreshGridView extends LinearLayout {

    /** Pull distance (dp) that triggers a refresh on release. */
    private static final float THRESHOLD_DP = 60f;
    /** Height (dp) of the header while refreshing, and its maximum while pulling. */
    private static final float HEADER_DP = 48f;

    private final GridView gridView;
    private final ProgressBar header;
    private final int touchSlop;
    private final int threshold;
    private final int headerHeight;

    private b listener;
    private boolean refreshing;
    private boolean pulling;
    private float downY;
    private float pullDistance;

    public PullToRefreshGridView(Context context) {
        this(context, null);
    }

    public PullToRefreshGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        float density = context.getResources().getDisplayMetrics().density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        threshold = (int) (THRESHOLD_DP * density + 0.5f);
        headerHeight = (int) (HEADER_DP * density + 0.5f);

        header = new ProgressBar(context);
        header.setIndeterminate(true);
        header.setVisibility(View.GONE);
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, 0));

        gridView = new GridView(context);
        addView(gridView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
    }

    /** Sets the refresh listener. */
    public final void a(b refreshListener) {
        listener = refreshListener;
    }

    /** The wrapped GridView. */
    public final GridView c() {
        return gridView;
    }

    /** Ends the refreshing state and hides the header; nothing happens when not refreshing. */
    public final void e() {
        if (refreshing) {
            refreshing = false;
            setHeaderHeight(0);
        }
    }

    private boolean isGridAtTop() {
        if (gridView.getChildCount() == 0) {
            return true;
        }
        return gridView.getFirstVisiblePosition() == 0
                && gridView.getChildAt(0).getTop() >= gridView.getPaddingTop();
    }

    private void setHeaderHeight(int height) {
        LayoutParams params = (LayoutParams) header.getLayoutParams();
        params.height = height;
        header.setLayoutParams(params);
        header.setVisibility(height > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (refreshing || !isEnabled()) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                pulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!pulling && ev.getY() - downY > touchSlop && isGridAtTop()) {
                    pulling = true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                pulling = false;
                break;
        }
        return pulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (refreshing) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Only reached when no child took the DOWN (e.g. an empty area): keep the gesture.
                downY = ev.getY();
                pulling = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!pulling && ev.getY() - downY > touchSlop && isGridAtTop()) {
                    pulling = true;
                }
                if (pulling) {
                    pullDistance = Math.max(0f, ev.getY() - downY);
                    setHeaderHeight(Math.min(headerHeight, (int) (pullDistance / 2)));
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (pulling) {
                    pulling = false;
                    pullDistance = Math.max(0f, ev.getY() - downY);
                    if (pullDistance >= threshold) {
                        refreshing = true;
                        setHeaderHeight(headerHeight);
                        if (listener != null) {
                            listener.a();
                        }
                    } else {
                        setHeaderHeight(0);
                    }
                    return true;
                }
                return false;
            case MotionEvent.ACTION_CANCEL:
                pulling = false;
                setHeaderHeight(0);
                return true;
        }
        return false;
    }
}
