/*
 * Switches the teacher's current class from the class choice dialog. Picking the class that is
 * already current only closes the dialog. Picking another class moves the selected flag from the
 * old class to the new one, both in memory and in the data store. It then sends message 12 so
 * HomeHandler refreshes the header and the assignments.
 */
package com.mirodor.classmate.teachercorrect.ui;

import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.mirodor.classmate.teachercorrect.data.model.ClassInfo;

final class ClassSelectListener implements AdapterView.OnItemClickListener {
    final HomeActivity activity;

    ClassSelectListener(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        final ClassInfo selectedClass = activity.classList.get(position);
        // Classes are compared by id rather than by reference, so a list entry matches the
        // session's class whenever the ids are equal.
        if (selectedClass.getId().equals(activity.session.getCurrentClass().getId())) {
            activity.classChoiceDialog.dismiss();
        } else {
            final ClassInfo lastClass = activity.session.getCurrentClass();
            // The old class is unflagged and written first, and only then is the new one set and
            // flagged, so the two updates happen in a fixed order.
            lastClass.setSelected(false);
            activity.dataStore.updateClassState(lastClass.isSelected(), lastClass.getTeacherId(), lastClass.getId());
            activity.session.setCurrentClass(selectedClass);
            selectedClass.setSelected(true);
            activity.dataStore.updateClassState(selectedClass.isSelected(), selectedClass.getTeacherId(),
                    selectedClass.getId());

            final Message msg = new Message();
            msg.what = 12;
            activity.handler.sendMessage(msg);

            activity.classChoiceDialog.dismiss();
        }
    }
}
