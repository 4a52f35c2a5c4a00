package com.mirodor.classmate.teachercorrect.ui;

import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.mirodor.classmate.teachercorrect.data.model.AssignmentEntry;

/**
 * Handles a click in the question grid. Fields on the activity are set before message 13 is sent,
 * so the handler reads the new selection.
 */
final class ChooseItemClickListener2 implements AdapterView.OnItemClickListener
{
   final ChooseActivity activity;

   ChooseItemClickListener2(ChooseActivity activity)
   {
      this.activity = activity;
   }

   @Override
   public final void onItemClick(AdapterView parent, View view, int position, long id)
   {
      // The id comes from the activity's current selection, not from the clicked row. With "0",
      // only the index is reset to -1 and no message is sent.
      activity.currentStuId = activity.getFirstDownloadableStuId();
      if(activity.currentStuId.equals("0"))
         activity.selectedStudentIndex = -1;
      else{
         activity.selectedStudentIndex = activity.indexOfStudent(activity.currentStuId);
         // position indexes questions, so that list must be in the same order as the clicked list.
         AssignmentEntry entry = (AssignmentEntry)activity.questions.get(position);
         activity.refreshStuAssignmentStatus();
         activity.currentQuestionId = entry.getId();
         activity.selectedQuestionIndex = position;
         Message message = new Message();
         message.what = 13;
         activity.handler.sendMessage(message);
      }
   }
}
