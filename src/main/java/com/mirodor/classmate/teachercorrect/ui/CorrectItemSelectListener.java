package com.mirodor.classmate.teachercorrect.ui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.mirodor.classmate.teachercorrect.data.model.LanguageItem;

final class CorrectItemSelectListener implements AdapterView.OnItemClickListener
{
   final CorrectActivity activity;

   CorrectItemSelectListener(CorrectActivity activity1)
   {
      super();
      activity = activity1;
   }

   @Override
   public final void onItemClick(AdapterView adapterview, View view, int i, long l)
   {
      LanguageItem languageitem = (LanguageItem)activity.remarkList.get(i);
      // An item with id "0" still shows its content, but remarkText stays empty.
      if(!languageitem.getId().equals("0"))
      {
         String s = languageitem.getContent();
         activity.remarkText = s;
      } else
      {
         activity.remarkText = "";
      }
      TextView textview = activity.remarkView;
      String s1 = languageitem.getContent();
      textview.setText(s1);
      // The info views are refreshed before the popup closes.
      activity.refreshInfoViews();
      activity.remarkPopup.dismiss();
   }
}
