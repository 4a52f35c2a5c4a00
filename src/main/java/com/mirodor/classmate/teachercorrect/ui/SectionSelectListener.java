/*
 * Applies a section picked in the section popup. It stores the section id, copies the row text to
 * the section label, re-filters the list with message 10 and closes the popup. Section is the
 * innermost filter, so no other choices are reset.
 */
package com.mirodor.classmate.teachercorrect.ui;

import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.mirodor.classmate.teachercorrect.data.model.Section;

final class SectionSelectListener implements AdapterView.OnItemClickListener {
    final HomeActivity activity;

    SectionSelectListener(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        final Section section = (Section) view.getTag();
        activity.currentSectionId = section.getId();
        activity.sectionView.setText(((TextView) view).getText());
        final Message msg = new Message();
        msg.what = 10;
        activity.handler.sendMessage(msg);
        activity.sectionPopup.dismiss();
    }
}
