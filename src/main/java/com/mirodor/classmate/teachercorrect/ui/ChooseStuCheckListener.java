package com.mirodor.classmate.teachercorrect.ui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckedTextView;

import com.mirodor.classmate.teachercorrect.R;
import com.mirodor.classmate.teachercorrect.data.model.AssignmentItem;
import com.mirodor.classmate.teachercorrect.ui.adapter.StudentCheckAdapter;

/**
 * Toggles one row of the newcome list. It flips the adapter's stored state for position i, the
 * visible check mark and membership in newcomeSelected, so all three stay in step.
 */
final class ChooseStuCheckListener implements AdapterView.OnItemClickListener
{
   final ChooseActivity activity;

   ChooseStuCheckListener(ChooseActivity activity1)
   {
      super();
      activity = activity1;
   }

   @Override
   public final void onItemClick(AdapterView adapterview, View view, int i, long l)
   {
      CheckedTextView checkedtextview = (CheckedTextView)view.findViewById(R.id.tv_visc_stuName);
      if(checkedtextview.isChecked())
      {
         StudentCheckAdapter newcomeadapter = activity.newcomeAdapter;
         // The state is kept by position in the adapter as well as on the view itself.
         newcomeadapter.getCheckedStates().put(i, false);
         checkedtextview.setChecked(false);
         // The row's item is read from a tag keyed by the same view id. A row without that tag
         // changes only its check mark.
         AssignmentItem assignmentitem = (AssignmentItem)view.getTag(R.id.tv_visc_stuName);
         if(assignmentitem != null)
            activity.newcomeSelected.remove(assignmentitem);
      } else
      {
         StudentCheckAdapter newcomeadapter1 = activity.newcomeAdapter;
         newcomeadapter1.getCheckedStates().put(i, true);
         checkedtextview.setChecked(true);
         AssignmentItem assignmentitem1 = (AssignmentItem)view.getTag(R.id.tv_visc_stuName);
         if(assignmentitem1 != null)
            activity.newcomeSelected.add(assignmentitem1);
      }
   }
}
