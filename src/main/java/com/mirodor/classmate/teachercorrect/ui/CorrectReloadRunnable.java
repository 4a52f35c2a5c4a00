package com.mirodor.classmate.teachercorrect.ui;

/**
 * When run, it calls only saveScoreAndStatus on the activity.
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
      CorrectActivity.saveScoreAndStatus(correctactivity1);
   }

   final CorrectActivity activity;
}
