package com.mirodor.classmate.teachercorrect.ui;

import android.widget.CompoundButton;

final class LockCheckedListener implements CompoundButton.OnCheckedChangeListener
{
   final CorrectActivity activity;

   LockCheckedListener(CorrectActivity activity)
   {
      this.activity = activity;
   }

   @Override
   public final void onCheckedChanged(CompoundButton button, boolean isChecked)
   {
      // Checked enables painting and unchecked locks it so the page only scrolls. With no
      // paintView, the change is ignored.
      if(isChecked)
      {
         if(activity.paintView != null)
            activity.paintView.setLockScroll(false);
      } else
      if(activity.paintView != null)
         activity.paintView.setLockScroll(true);
   }
}
