package com.mirodor.classmate.teachercorrect.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;

import com.mirodor.classmate.teachercorrect.AppSession;
import com.mirodor.classmate.teachercorrect.R;
import com.mirodor.classmate.teachercorrect.data.model.AssignmentItem;

/**
 * Runs for one selected item. The UI callbacks are empty, so results reach the screen only through
 * the handler. Message 3 means done and 4 means failed, and each carries "info" text with the
 * student's name.
 */
final class DownloadTask extends AsyncTask
{
   final ChooseActivity activity;
   private AssignmentItem entry;

   public DownloadTask(ChooseActivity activity1, AssignmentItem assignmentitem)
   {
      super();
      activity = activity1;
      entry = assignmentitem;
   }

   @Override
   protected final Object doInBackground(Object aobj[])
   {
      AppSession session = activity.session;
      ChooseActivity chooseactivity = activity;
      AssignmentItem assignmentitem = entry;
      // Items whose download fails are reported as failed and the store is not touched.
      boolean flag = chooseactivity.downloadAssignment(assignmentitem);
      if(flag)
      {
         // The stored record is fetched again by its four ids, and its status, not the passed
         // entry's, decides the update.
         AssignmentItem assignmentitem1 = activity.dataStore.getAssignmentItem(entry.getAssignmentId(), entry.getTeacherId(), entry.getClassId(), entry.getStuId());
         String s = assignmentitem1.getStatusId();
         // entries in status "4" are stored again with status "5" after a successful download
         if(s.equals("4"))
         {
            String s2 = "5";
            assignmentitem1.setStatusId(s2);
            android.content.ContentValues s3 = assignmentitem1.toContentValues();
            String s4 = assignmentitem1.getAssignmentId();
            String s5 = assignmentitem1.getTeacherId();
            String s6 = assignmentitem1.getClassId();
            String s7 = assignmentitem1.getStuId();
            activity.dataStore.updateItem(s3, s4, s5, s6, s7);
         }
         // The student's name is followed directly by the load_done text, with no separator.
         String s8 = (new StringBuilder()).append(activity.getQuestionName(entry.getStuId())).append(activity.getString(R.string.load_done)).toString();
         Message message = new Message();
         message.what = 3;
         Bundle bundle = new Bundle();
         bundle.putString("info", s8);
         message.setData(bundle);
         activity.handler.sendMessage(message);
      } else
      {
         String s1 = (new StringBuilder()).append(activity.getQuestionName(entry.getStuId())).append(activity.getString(R.string.load_failed)).toString();
         Message message = new Message();
         message.what = 4;
         Bundle bundle = new Bundle();
         bundle.putString("info", s1);
         message.setData(bundle);
         activity.handler.sendMessage(message);
      }
      // The result is never used.
      return null;
   }

   @Override
   protected final void onPostExecute(Object obj)
   {
   }

   @Override
   protected final void onPreExecute()
   {
   }

   @Override
   protected final void onProgressUpdate(Object aobj[])
   {
   }
}
