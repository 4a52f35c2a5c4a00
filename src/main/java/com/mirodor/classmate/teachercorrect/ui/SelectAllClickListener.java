/*
 * Toggles select-all in the unload dialog, using the button's own label as its state. When the
 * label reads choose all, every adapter item is selected and the label flips. Otherwise all items
 * are cleared and the label flips back.
 */
package com.mirodor.classmate.teachercorrect.ui;

import android.view.View;

import com.mirodor.classmate.teachercorrect.R;

final class SelectAllClickListener implements View.OnClickListener {
    final ChooseActivity activity;

    SelectAllClickListener(ChooseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final View v) {
        if (activity.chooseAllUnloadBtn.getText().equals(
                activity.getResources().getText(R.string.choose_all))) {
            // unloadSelected is cleared before the adapter items are added, so no item appears in
            // it twice.
            activity.unloadSelected.clear();
            activity.unloadSelected.addAll(activity.unloadAdapter.getItems());
            activity.unloadAdapter.selectAll();
            activity.chooseAllUnloadBtn.setText(activity.getResources().getText(R.string.no_choose_all));
        } else {
            activity.unloadSelected.clear();
            activity.unloadAdapter.clearAll();
            activity.chooseAllUnloadBtn.setText(activity.getResources().getText(R.string.choose_all));
        }
    }
}
