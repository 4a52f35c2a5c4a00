package com.mirodor.classmate.teachercorrect.ui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckedTextView;

import com.mirodor.classmate.teachercorrect.R;
import com.mirodor.classmate.teachercorrect.data.model.AssignmentItem;

/**
 * Toggles one row of the unload list. It flips the adapter's stored state for that position, the
 * visible check mark and membership in unloadSelected, so all three stay in step.
 */
final class ChoosePaperCheckListener implements AdapterView.OnItemClickListener
{
   final ChooseActivity activity;

   ChoosePaperCheckListener(ChooseActivity activity)
   {
      this.activity = activity;
   }

   @Override
   public final void onItemClick(AdapterView parent, View view, int position, long id)
   {
      CheckedTextView nameView = view.findViewById(R.id.tv_visc_stuName);
      if(nameView.isChecked())
      {
         // The state is kept by position in the adapter as well as on the view.
         activity.unloadAdapter.getCheckedStates().put(position, false);
         nameView.setChecked(false);
         // The item comes from a tag keyed by the same view id. Rows without it change only their
         // check mark.
         AssignmentItem item = (AssignmentItem)view.getTag(R.id.tv_visc_stuName);
         if(item != null)
            activity.unloadSelected.remove(item);
      } else
      {
         activity.unloadAdapter.getCheckedStates().put(position, true);
         nameView.setChecked(true);
         AssignmentItem item = (AssignmentItem)view.getTag(R.id.tv_visc_stuName);
         if(item != null)
            activity.unloadSelected.add(item);
      }
   }
}
