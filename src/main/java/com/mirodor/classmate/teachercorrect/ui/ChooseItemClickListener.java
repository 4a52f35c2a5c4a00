/*
 * Handles a tap on an entry in the choose screen. If the entry is downloadable, it becomes current
 * and a first question is picked according to the watch mode. The activity's handler is then told
 * about it with message 12. A question id of "0" marks no question, and in that case no message is
 * sent.
 */
package com.mirodor.classmate.teachercorrect.ui;

import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.mirodor.classmate.teachercorrect.data.model.QuestionItem;

final class ChooseItemClickListener implements AdapterView.OnItemClickListener {
    final ChooseActivity activity;

    ChooseItemClickListener(ChooseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(final AdapterView<?> parent, final View view, final int index, final long id) {
        // A negative index is not a valid row and is ignored.
        if (index < 0) {
            return;
        }

        final QuestionItem student = activity.students.get(index);

        // Tapping an entry that is not downloadable leaves the current selection unchanged.
        if (activity.isDownloadable(student.getQuestionId())) {
            // The previous selection is cleared before the new id and index are stored.
            activity.resetSelection();
            activity.currentStuId = student.getQuestionId();
            activity.selectedStudentIndex = index;

            // In watch mode "1" the first record from getNeedCorrectRecords becomes current. For
            // example, an empty list gives question "0" and index -1.
            if (activity.watchMode.equals("1")) {
                activity.selectedList = activity.getNeedCorrectRecords(activity.currentStuId);
                if (activity.selectedList.size() > 0) {
                    activity.currentQuestionId = activity.selectedList.get(0).getQuestionId();
                    activity.selectedQuestionIndex = activity.indexOfEntry(activity.currentQuestionId);
                } else {
                    activity.currentQuestionId = "0";
                    activity.selectedQuestionIndex = -1;
                }
            } else {
                // Otherwise getFirstEntryId supplies the question. Its "0" result means none and
                // maps to index -1 without a lookup.
                activity.currentQuestionId = activity.getFirstEntryId();
                if (activity.currentQuestionId.equals("0")) {
                    activity.selectedQuestionIndex = -1;
                } else {
                    activity.selectedQuestionIndex = activity.indexOfEntry(activity.currentQuestionId);
                }
            }

            if (!activity.currentQuestionId.equals("0")) {
                final Message message = new Message();
                message.what = 12;
                activity.handler.sendMessage(message);
            }
        }
    }
}
