/*
 * Handles a pick from the login screen's class list. The chosen class becomes the session's
 * current class, is flagged selected and written to the data store. The app then opens the home
 * screen and finishes the login activity.
 */
package com.mirodor.classmate.teachercorrect.ui;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.mirodor.classmate.teachercorrect.data.model.ClassInfo;

final class LoginServerItemClickListener implements AdapterView.OnItemClickListener {
    final LoginActivity activity;

    LoginServerItemClickListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        final ClassInfo selectedClass = activity.classList.get(position);
        activity.teacherSession.setCurrentClass(selectedClass);
        selectedClass.setSelected(true);
        // The selected flag is stored by teacher id and class id, so it persists beyond the
        // in-memory session.
        activity.dataAccess.updateClassState(selectedClass.isSelected(), selectedClass.getTeacherId(),
                selectedClass.getId());
        final Intent intent = new Intent(activity, HomeActivity.class);
        activity.startActivity(intent);
        activity.finish();
    }
}
