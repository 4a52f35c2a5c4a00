package com.mirodor.classmate.teachercorrect.ui;

import android.widget.CompoundButton;

final class LockCheckedListener implements CompoundButton.OnCheckedChangeListener
{
   final CorrectActivity activity;

   LockCheckedListener(CorrectActivity activity1)
   {
      super();
      activity = activity1;
   }

   @Override
   public final void onCheckedChanged(CompoundButton compoundbutton, boolean flag)
   {
      // Checked enables painting and unchecked locks it so the page only scrolls. With no
      // paintView, the change is ignored.
      if(flag)
      {
         if(activity.paintView != null)
            activity.paintView.setLockScroll(false);
      } else
      if(activity.paintView != null)
         activity.paintView.setLockScroll(true);
   }
}
