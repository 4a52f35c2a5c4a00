package com.mirodor.classmate.teachercorrect.ui;

import android.content.res.Resources;
import android.view.View;
import android.widget.Button;

import com.mirodor.classmate.teachercorrect.R;

import java.util.List;

/**
 * The button label is the mode. While it reads choose_all, a click selects everything; otherwise a
 * click clears the selection.
 */
final class ChooseAllClickListener implements View.OnClickListener
{
   final ChooseActivity activity;

   ChooseAllClickListener(ChooseActivity activity1)
   {
      super();
      activity = activity1;
   }

   @Override
   public final void onClick(View view)
   {
      // The branch depends on text comparison, so the label must only ever be set from these two
      // strings.
      if(activity.newcomeChooseAllBtn.getText().equals(activity.getResources().getText(R.string.choose_all)))
      {
         // Clearing first keeps items from being listed twice when every item is added.
         activity.newcomeSelected.clear();
         List list1 = activity.newcomeSelected;
         List list2 = activity.newcomeAdapter.getItems();
         list1.addAll(list2);
         activity.newcomeAdapter.selectAll();
         Button button = activity.newcomeChooseAllBtn;
         Resources resources = activity.getResources();
         CharSequence charsequence = resources.getText(R.string.no_choose_all);
         button.setText(charsequence);
      } else
      {
         // The list and the adapter are both cleared so that they agree.
         activity.newcomeSelected.clear();
         activity.newcomeAdapter.clearAll();
         Button button1 = activity.newcomeChooseAllBtn;
         Resources resources1 = activity.getResources();
         CharSequence charsequence1 = resources1.getText(R.string.choose_all);
         button1.setText(charsequence1);
      }
   }
}
