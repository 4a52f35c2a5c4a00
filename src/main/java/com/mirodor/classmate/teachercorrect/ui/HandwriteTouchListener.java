package com.mirodor.classmate.teachercorrect.ui;

import android.widget.HorizontalScrollView;
import android.widget.ScrollView;

import com.mirodor.classmate.teachercorrect.ui.answer.handwrite.api.ScrollLockListener;

final class HandwriteTouchListener implements ScrollLockListener
{
   final CorrectActivity activity;

   HandwriteTouchListener(CorrectActivity activity1)
   {
      super();
      activity = activity1;
   }

   /**
    * Locked lets both scroll views intercept touches again so they can scroll. Unlocked stops them
    * intercepting, so touches reach the drawing.
    */
   @Override
   public final void setLocked(boolean flag)
   {
      ScrollView scrollview = activity.paintScroll;
      boolean flag1 = !flag;
      scrollview.requestDisallowInterceptTouchEvent(flag1);

      HorizontalScrollView horizontalscrollview = activity.paintHScroll;
      boolean flag2 = !flag;
      horizontalscrollview.requestDisallowInterceptTouchEvent(flag2);
   }
}
