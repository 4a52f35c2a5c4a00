/*
 * Passes the handwriting view's lock state to both scroll containers.
 */
package com.mirodor.classmate.teachercorrect.ui;

import com.mirodor.classmate.teachercorrect.ui.answer.handwrite.api.ScrollLockListener;

final class HandwriteTouchListener implements ScrollLockListener
{
   final CorrectActivity activity;

   HandwriteTouchListener(CorrectActivity activity)
   {
      this.activity = activity;
   }

   @Override
   public final void setLocked(boolean locked)
   {
      // When unlocked, the scrolls are told not to intercept touches, so strokes reach the drawing
      // view. When locked, they may scroll again.
      activity.paintScroll.requestDisallowInterceptTouchEvent(!locked);

      activity.paintHScroll.requestDisallowInterceptTouchEvent(!locked);
   }
}
