/*
 * Closes the newcome dialog without changing the selection or starting any download.
 */
package com.mirodor.classmate.teachercorrect.ui;

import android.view.View;

final class ChooseDismissClickListener implements View.OnClickListener
{
   final ChooseActivity activity;

   ChooseDismissClickListener(ChooseActivity activity)
   {
      this.activity = activity;
   }

   @Override
   public final void onClick(View view)
   {
      activity.newcomeDialog.dismiss();
   }
}
