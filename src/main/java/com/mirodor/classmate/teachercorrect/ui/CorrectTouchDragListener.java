/*
 * Resizes the question area as a handle is dragged, reacting only to move events. It consumes
 * every event it gets.
 */
package com.mirodor.classmate.teachercorrect.ui;

import android.view.MotionEvent;
import android.view.View;

final class CorrectTouchDragListener implements View.OnTouchListener
{
   final CorrectActivity activity;
   private int lastY;

   CorrectTouchDragListener(CorrectActivity activity)
   {
      this.activity = activity;
   }

   @Override
   public final boolean onTouch(View view, MotionEvent event)
   {
      switch(event.getAction())
      {
      case 2: // ACTION_MOVE
         lastY = (int)event.getRawY();
         // With headHeight 100 and a handle 40 high, raw y must lie above 120 and below dragMaxY
         // minus 20. At y 300 the height becomes 300 - 20 - 100 = 180.
         if(lastY > activity.headHeight + activity.dragLayout.getHeight() / 2 && lastY < activity.dragMaxY - activity.dragLayout.getHeight() / 2)
         {
            CorrectActivity.applyQuestionHeight(activity, lastY - activity.dragLayout.getHeight() / 2 - activity.headHeight);
         }
         break;
      }
      return true;
   }
}
