package com.mirodor.classmate.teachercorrect.ui;

/**
 * When run, it calls only saveScoreAndStatus on the activity.
 */
final class CorrectRefreshRunnable implements Runnable
{
   final CorrectActivity activity;

   CorrectRefreshRunnable(CorrectActivity activity1)
   {
      super();
      activity = activity1;
   }

   @Override
   public final void run()
   {
      CorrectActivity correctactivity = activity;
      CorrectActivity.saveScoreAndStatus(correctactivity);
   }
}
