package com.mirodor.classmate.teachercorrect.ui;

/**
 * When run, it calls only saveScoreAndStatus on the activity.
 */
final class CorrectReloadRunnable
   implements Runnable
{

   CorrectReloadRunnable(CorrectActivity activity)
   {
      this.activity = activity;
   }

   @Override
   public final void run()
   {
      CorrectActivity.saveScoreAndStatus(activity);
   }

   final CorrectActivity activity;
}
