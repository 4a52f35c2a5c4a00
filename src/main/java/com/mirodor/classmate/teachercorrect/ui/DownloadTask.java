package com.mirodor.classmate.teachercorrect.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;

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
   private AssignmentItem item;

   public DownloadTask(ChooseActivity activity, AssignmentItem item)
   {
      this.activity = activity;
      this.item = item;
   }

   @Override
   protected final Object doInBackground(Object[] params)
   {
      // Items whose download fails are reported as failed and the store is not touched.
      if(activity.downloadAssignment(item))
      {
         // The stored record is fetched again by its four ids, and its status, not the passed
         // item's, decides the update.
         AssignmentItem stored = activity.dataStore.getAssignmentItem(item.getAssignmentId(), item.getTeacherId(), item.getClassId(), item.getStuId());
         // items in status "4" are stored again with status "5" after a successful download
         if(stored.getStatusId().equals("4"))
         {
            stored.setStatusId("5");
            activity.dataStore.updateItem(stored.toContentValues(), stored.getAssignmentId(), stored.getTeacherId(), stored.getClassId(), stored.getStuId());
         }
         // The student's name is followed directly by the load_done text, with no separator.
         String info = activity.getStudentName(item.getStuId()) + activity.getString(R.string.load_done);
         Message message = new Message();
         message.what = 3;
         Bundle bundle = new Bundle();
         bundle.putString("info", info);
         message.setData(bundle);
         activity.handler.sendMessage(message);
      } else
      {
         String info = activity.getStudentName(item.getStuId()) + activity.getString(R.string.load_failed);
         Message message = new Message();
         message.what = 4;
         Bundle bundle = new Bundle();
         bundle.putString("info", info);
         message.setData(bundle);
         activity.handler.sendMessage(message);
      }
      // The result is never used.
      return null;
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
