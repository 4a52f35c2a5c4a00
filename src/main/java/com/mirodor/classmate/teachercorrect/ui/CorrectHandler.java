/*
 * Maps message codes to actions on CorrectActivity on the handler's thread. The actions are
 * loading the question and answer, showing or dismissing the progress dialog, a no-score toast,
 * and setting or clearing the busy flag. Any other code is ignored.
 */
package com.mirodor.classmate.teachercorrect.ui;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.mirodor.classmate.teachercorrect.R;

final class CorrectHandler extends Handler
{
   final CorrectActivity activity;

   CorrectHandler(CorrectActivity activity)
   {
      this.activity = activity;
   }

   @Override
   public final void handleMessage(Message message)
   {
      switch(message.what)
      {
      case 6:
         activity.loadQuestion();
         activity.loadAnswer();
         return;

      case 7:
         // Unlike code 6, which always reloads both, code 7 loads the question only when none is
         // shown yet.
         if(!activity.hasQuestion)
         {
            activity.loadQuestion();
         }
         activity.loadAnswer();
         return;

      case 15:
         CorrectActivity.showProgressDialog(activity);
         return;

      case 16:
         activity.dismissProgressDialog();
         return;

      case 17:
         Toast.makeText(activity, activity.getString(R.string.no_score), Toast.LENGTH_SHORT).show();
         return;

      case 18:
         // Codes 18 and 19 only set the flag and change no view.
         activity.busy = true;
         return;

      case 19:
         activity.busy = false;
         return;

      default:
         return;
      }
   }
}
