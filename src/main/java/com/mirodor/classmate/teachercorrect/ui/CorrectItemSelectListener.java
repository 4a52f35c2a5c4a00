/*
 * Applies the remark picked in the popup list, where position indexes remarkList. It shows the
 * remark's content, refreshes the info views and closes the popup.
 */
package com.mirodor.classmate.teachercorrect.ui;

import android.view.View;
import android.widget.AdapterView;

import com.mirodor.classmate.teachercorrect.data.model.LanguageItem;

final class CorrectItemSelectListener implements AdapterView.OnItemClickListener
{
   final CorrectActivity activity;

   CorrectItemSelectListener(CorrectActivity activity)
   {
      this.activity = activity;
   }

   @Override
   public final void onItemClick(AdapterView parent, View view, int position, long id)
   {
      LanguageItem remark = (LanguageItem)activity.remarkList.get(position);
      // An entry with id "0" still shows its text, but it stores an empty remarkText, which clears
      // the remark.
      if(!remark.getId().equals("0"))
      {
         activity.remarkText = remark.getContent();
      } else
      {
         activity.remarkText = "";
      }
      activity.remarkView.setText(remark.getContent());
      activity.refreshInfoViews();
      activity.remarkPopup.dismiss();
   }
}
