/*
 * Mirrors the check box into needCorrectFlag as a string. It stores "1" when the box is checked
 * and "0" when it is not.
 */
package com.mirodor.classmate.teachercorrect.ui;

import android.widget.CompoundButton;

final class ScoreCheckedListener implements CompoundButton.OnCheckedChangeListener
{
   final CorrectActivity activity;

   ScoreCheckedListener(CorrectActivity activity)
   {
      this.activity = activity;
   }

   @Override
   public final void onCheckedChanged(CompoundButton button, boolean isChecked)
   {
      if(!isChecked)
      {
         activity.needCorrectFlag = "0";
         return;
      } else
      {
         activity.needCorrectFlag = "1";
         return;
      }
   }
}
