/*
 * Applies a subject picked in the subject popup. It stores the subject and rebuilds the textbook
 * choices. It resets textbook, chapter and section, with their labels, to their all values. It
 * then pushes the new choice lists to their adapters, re-filters the list with message 10 and
 * closes the popup.
 */
package com.mirodor.classmate.teachercorrect.ui;

import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.mirodor.classmate.teachercorrect.R;
import com.mirodor.classmate.teachercorrect.data.model.ClassInfo2;

final class EditionSelectListener implements AdapterView.OnItemClickListener {
    final HomeActivity activity;

    EditionSelectListener(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        // The row tag holds the ClassInfo2 of the chosen subject.
        final ClassInfo2 subject = (ClassInfo2) view.getTag();

        activity.subjectView.setText(subject.getName());
        activity.currentSubjectId = subject.getId();
        activity.currentSubject = subject;

        // Textbook choices depend on the new subject, so they are rebuilt before the other resets.
        activity.refreshTextbookChoices();
        activity.currentTextbookId = "0";
        activity.resetChapterChoices();
        activity.currentChapterId = "0";
        activity.currentSectionId = "0";
        activity.textbookView.setText(R.string.all_textbook);
        activity.chapterView.setText(R.string.all_chapter2);
        activity.sectionView.setText(R.string.all_section);
        activity.resetSectionChoices();
        activity.resetCurrentTextbook();
        // The adapters are fed only after every choice list is reset, so no popup keeps entries
        // from the old subject.
        activity.textbookAdapter.setData(activity.textbookChoices);
        activity.chapterAdapter.setData(activity.chapterChoices);
        activity.sectionAdapter.setData(activity.sectionChoices);

        final Message msg = new Message();
        msg.what = 10;
        activity.handler.sendMessage(msg);

        activity.subjectPopup.dismiss();
    }
}
