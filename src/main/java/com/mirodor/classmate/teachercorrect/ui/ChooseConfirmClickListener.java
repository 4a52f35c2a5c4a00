/*
 * When confirm is pressed, starts one DownloadTask for each item in newcomeSelected and shows the
 * download progress text first. With nothing selected, or while a submit is running, it only
 * closes the dialog. The dialog is dismissed on both paths.
 */
package com.mirodor.classmate.teachercorrect.ui;

import android.view.View;

import com.mirodor.classmate.teachercorrect.R;
import com.mirodor.classmate.teachercorrect.data.model.AssignmentItem;

import java.util.Iterator;

final class ChooseConfirmClickListener implements View.OnClickListener
{
   final ChooseActivity activity;

   ChooseConfirmClickListener(ChooseActivity activity)
   {
      this.activity = activity;
   }

   @Override
   public final void onClick(View view)
   {
      // The count is stored even when nothing is downloaded, so an empty selection leaves
      // pendingDownloadCount at 0.
      activity.pendingDownloadCount = activity.newcomeSelected.size();
      if(activity.pendingDownloadCount == 0 || activity.isSubmitting)
      {
         activity.newcomeDialog.dismiss();
      } else
      {
         ChooseActivity.prepareDownload(activity);
         activity.showProgress(activity.downloadingInfo);
         activity.progressInfoView.setText(activity.getResources().getText(R.string.start_downLoad));
         activity.progressInfoView.setVisibility(View.VISIBLE);
         Iterator iterator = activity.newcomeSelected.iterator();
         // The loop leaves only through the return once the iterator is exhausted. Each task runs
         // on its own and reports back through the activity handler.
         do
         {
            if(!iterator.hasNext())
            {
               activity.newcomeDialog.dismiss();
               return;
            }
            AssignmentItem item = (AssignmentItem)iterator.next();
            new DownloadTask(activity, item).execute();
         } while(true);
      }
   }
}
