/*
 * Syncs one item off the main thread and reports only through the activity handler. Its pre, post
 * and progress callbacks are empty, so it does no direct UI work.
 */
package com.mirodor.classmate.teachercorrect.ui;

import android.os.AsyncTask;

import com.mirodor.classmate.teachercorrect.data.model.AssignmentItem;

/**
 * Syncs one item in the background. The handler gets 10 when the work starts, then 8 if
 * submitAssignment succeeds after saveAssignmentJson, or 9 if it does not.
 */
final class SyncTask extends AsyncTask
{
   final ChooseActivity activity;
   private AssignmentItem item;

   public SyncTask(ChooseActivity activity, AssignmentItem item)
   {
      this.activity = activity;
      this.item = item;
   }

   private Void runSync()
   {
      try
      {
         activity.handler.sendEmptyMessage(10);
         activity.saveAssignmentJson(item);
         if(activity.submitAssignment(item))
            activity.handler.sendEmptyMessage(8);
         else
            activity.handler.sendEmptyMessage(9);
      }
      catch(Exception exception)
      {
         // A throw from either call also ends in message 9, so the handler gets 9 even when
         // submitAssignment never runs.
         exception.printStackTrace();
         activity.handler.sendEmptyMessage(9);
      }
      return null;
   }

   @Override
   protected final Object doInBackground(Object[] params)
   {
      // Only delegates to runSync, so the task's result is always null.
      return runSync();
   }

   @Override
   protected final void onPostExecute(Object result)
   {
   }

   @Override
   protected final void onPreExecute()
   {
   }

   @Override
   protected final void onProgressUpdate(Object[] values)
   {
   }
}
