package com.mirodor.classmate.teachercorrect.ui;

import android.widget.CompoundButton;

final class ScoreCheckedListener implements CompoundButton.OnCheckedChangeListener
{
   final CorrectActivity activity;

   ScoreCheckedListener(CorrectActivity activity1)
   {
      super();
      activity = activity1;
   }

   @Override
   public final void onCheckedChanged(CompoundButton compoundbutton, boolean flag)
   {
      // The flag is stored as a string: "1" when checked, "0" when not.
      if(!flag)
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
