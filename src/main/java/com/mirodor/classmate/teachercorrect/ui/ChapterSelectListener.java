/*
 * Applies a chapter picked in the chapter popup to the home screen. It stores the chapter id and
 * label, rebuilds the section choices and resets the section filter to all. It then asks the
 * handler to re-filter the assignment list and closes the popup.
 */
package com.mirodor.classmate.teachercorrect.ui;

import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.mirodor.classmate.teachercorrect.R;
import com.mirodor.classmate.teachercorrect.data.model.Chapter;

final class ChapterSelectListener implements AdapterView.OnItemClickListener {
    final HomeActivity activity;

    ChapterSelectListener(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        // The row's tag carries the Chapter, and the row view must be a TextView because its text
        // is copied to the header label.
        final Chapter chapter = (Chapter) view.getTag();
        activity.currentChapterId = chapter.getId();
        activity.chapterView.setText(((TextView) view).getText());
        // Section choices are rebuilt before the adapter receives them below, so the popup never
        // offers sections of the previous chapter.
        activity.refreshSectionChoices();
        activity.currentSectionId = "0";
        activity.sectionView.setText(R.string.all_section);
        activity.sectionAdapter.setData(activity.sectionChoices);

        // Message 10 makes HomeHandler run the filter again with the new chapter and section ids.
        final Message msg = new Message();
        msg.what = 10;
        activity.handler.sendMessage(msg);
        activity.chapterPopup.dismiss();
    }
}
