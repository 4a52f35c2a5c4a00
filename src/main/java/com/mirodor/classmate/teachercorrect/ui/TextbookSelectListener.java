/*
 * Applies a textbook picked in the textbook popup. It stores the textbook and rebuilds the chapter
 * choices for it. It resets chapter and section, with their labels, to all and gives the adapters
 * the new lists. It then sends message 10 to re-filter and closes the popup.
 */
package com.mirodor.classmate.teachercorrect.ui;

import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.mirodor.classmate.teachercorrect.R;
import com.mirodor.classmate.teachercorrect.data.model.Textbook;

final class TextbookSelectListener implements AdapterView.OnItemClickListener {
	final HomeActivity activity;

	TextbookSelectListener(HomeActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
		activity.currentTextbook = (Textbook) view.getTag();
		activity.currentTextbookId = activity.currentTextbook.getId();
		activity.textbookView.setText(((TextView) view).getText());
		// Chapter choices are rebuilt from the new textbook before their adapter receives them.
		// Sections are only reset, because no chapter is chosen yet.
		activity.refreshChapterChoices();
		activity.currentChapterId = "0";
		activity.currentSectionId = "0";
		activity.chapterView.setText(R.string.all_chapter2);
		activity.sectionView.setText(R.string.all_section);
		activity.resetSectionChoices();
		activity.chapterAdapter.setData(activity.chapterChoices);
		activity.sectionAdapter.setData(activity.sectionChoices);

		final Message msg = new Message();
		msg.what = 10;
		activity.handler.sendMessage(msg);
		activity.textbookPopup.dismiss();
	}
}
