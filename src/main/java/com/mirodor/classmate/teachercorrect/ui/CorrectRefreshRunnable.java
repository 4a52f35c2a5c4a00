package com.mirodor.classmate.teachercorrect.ui;

/**
 * When run, it calls only saveScoreAndStatus on the activity.
 */
final class CorrectRefreshRunnable implements Runnable
{
   final CorrectActivity activity;

   CorrectRefreshRunnable(CorrectActivity activity)
   {
      this.activity = activity;
   }

   @Override
   public final void run()
   {
      CorrectActivity.saveScoreAndStatus(activity);
   }
}
