package com.mirodor.classmate.teachercorrect.ui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckedTextView;

import com.mirodor.classmate.teachercorrect.R;
import com.mirodor.classmate.teachercorrect.data.model.AssignmentItem;
import com.mirodor.classmate.teachercorrect.ui.adapter.StudentCheckAdapter;

/**
 * Toggles one row of the unload list. It flips the adapter's stored state for position i, the
 * visible check mark and membership in unloadSelected, so all three stay in step.
 */
final class ChoosePaperCheckListener implements AdapterView.OnItemClickListener
{
   final ChooseActivity activity;

   ChoosePaperCheckListener(ChooseActivity activity1)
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
         StudentCheckAdapter studentcheckadapter = activity.unloadAdapter;
         // The state is kept by position in the adapter as well as on the view.
         studentcheckadapter.getCheckedStates().put(i, false);
         checkedtextview.setChecked(false);
         // The item comes from a tag keyed by the same view id. Rows without it change only their
         // check mark.
         AssignmentItem assignmentitem = (AssignmentItem)view.getTag(R.id.tv_visc_stuName);
         if(assignmentitem != null)
            activity.unloadSelected.remove(assignmentitem);
      } else
      {
         StudentCheckAdapter studentcheckadapter1 = activity.unloadAdapter;
         studentcheckadapter1.getCheckedStates().put(i, true);
         checkedtextview.setChecked(true);
         AssignmentItem assignmentitem1 = (AssignmentItem)view.getTag(R.id.tv_visc_stuName);
         if(assignmentitem1 != null)
            activity.unloadSelected.add(assignmentitem1);
      }
   }
}
