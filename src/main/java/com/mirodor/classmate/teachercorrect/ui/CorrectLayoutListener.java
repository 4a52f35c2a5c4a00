package com.mirodor.classmate.teachercorrect.ui;

import android.view.ViewTreeObserver;

final class CorrectLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
   final CorrectActivity activity;

   CorrectLayoutListener(CorrectActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onGlobalLayout() {
      // The listener removes itself first, so applyCorrectMode runs once, after the first layout
      // pass.
      this.activity.needCorrectLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
      CorrectActivity.applyCorrectMode(this.activity);
   }
}
