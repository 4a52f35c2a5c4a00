/*
 * Toggles the whole newcome list between all selected and none. The button's own label serves as
 * the state: while it reads the choose-all text, a click selects everything and flips the label,
 * and otherwise it clears everything.
 */
package com.mirodor.classmate.teachercorrect.ui;

import android.view.View;

import com.mirodor.classmate.teachercorrect.R;

final class ChooseAllClickListener implements View.OnClickListener
{
   final ChooseActivity activity;

   ChooseAllClickListener(ChooseActivity activity)
   {
      this.activity = activity;
   }

   @Override
   public final void onClick(View view)
   {
      if(activity.newcomeChooseAllBtn.getText().equals(activity.getResources().getText(R.string.choose_all)))
      {
         // Clearing before addAll makes the selection match the adapter's items exactly, so rows
         // that were ticked one by one earlier are not added twice.
         activity.newcomeSelected.clear();
         activity.newcomeSelected.addAll(activity.newcomeAdapter.getItems());
         activity.newcomeAdapter.selectAll();
         activity.newcomeChooseAllBtn.setText(activity.getResources().getText(R.string.no_choose_all));
      } else
      {
         activity.newcomeSelected.clear();
         activity.newcomeAdapter.clearAll();
         activity.newcomeChooseAllBtn.setText(activity.getResources().getText(R.string.choose_all));
      }
   }
}
