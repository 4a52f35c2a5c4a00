package com.mirodor.classmate.teachercorrect.ui;

/**
 * When run, it calls only refreshPaintLayout on the activity.
 */
final class CorrectReloadRunnable
   implements Runnable
{

   CorrectReloadRunnable(CorrectActivity correctactivity)
   {
      super();
      activity = correctactivity;
   }

   @Override
   public final void run()
   {
      CorrectActivity correctactivity1 = activity;
      correctactivity1.refreshPaintLayout();
   }

   final CorrectActivity activity;
}
