/*
 * Lets the user resize the question area of the correct screen by dragging a handle, or step it by
 * tapping the expand arrows. A press records the start position. Moves beyond a 3 pixel threshold
 * switch into drag mode. On release, a gesture that never dragged counts as a tap.
 */
package com.mirodor.classmate.teachercorrect.ui;

import android.view.MotionEvent;
import android.view.View;

import com.mirodor.classmate.teachercorrect.R;

public final class DragHandleTouchListener implements View.OnTouchListener {
    /**
     * Becomes true once a move passes the threshold, and decides whether the release counts as a
     * tap.
     */
    private boolean dragging;
    /**
     * Raw screen Y of the last press, used only for the threshold check.
     */
    private int lastTouchY;
    final CorrectActivity activity;

    public DragHandleTouchListener(final CorrectActivity activity) {
        this.activity = activity;
        dragging = false;
    }

    @Override
    public final boolean onTouch(final View v, final MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            lastTouchY = (int) event.getRawY();
            dragging = false;
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // A tap without dragging toggles the panel
            if (!dragging) {
                if (v.getId() == R.id.iv_ac_expand_down) {
                    CorrectActivity.stepDragDown(activity);
                } else if (v.getId() == R.id.iv_ac_expand_up) {
                    CorrectActivity.stepDragUp(activity);
                }
            }
            dragging = false;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            final int currentY = (int) event.getRawY();

            // The handle centre must stay between headHeight and dragMaxY, each inset by half the
            // handle height. For example, with headHeight 100, a 40 pixel handle and a touch at
            // 300, the question height is 300 - 20 - 100 = 180.
            if (currentY > activity.headHeight + activity.dragLayout.getHeight() / 2
                    && currentY < activity.dragMaxY - activity.dragLayout.getHeight() / 2
                    && (dragging || Math.abs(lastTouchY - currentY) > 3)) {
                dragging = true;

                CorrectActivity.applyQuestionHeight(activity, currentY - activity.dragLayout.getHeight() / 2 - activity.headHeight);
            }
        }
        // Every event is consumed, so the view's own click handling never receives these touches.
        return true;
    }
}
