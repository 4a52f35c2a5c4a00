/*
 * Maps the three radio buttons of the choose screen to correct, rectify and check modes. Any other
 * checked id, including the -1 a cleared group reports, is ignored.
 */
package com.mirodor.classmate.teachercorrect.ui;

import android.widget.RadioGroup;

import com.mirodor.classmate.teachercorrect.R;

final class ModeCheckedListener implements RadioGroup.OnCheckedChangeListener {
    final ChooseActivity activity;

    ModeCheckedListener(ChooseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(final RadioGroup group, final int checkedId) {
        switch (checkedId) {
            case R.id.rb_ach_correct:
                activity.switchToCorrectMode();
                break;
            case R.id.rb_ach_rectify:
                activity.switchToRectifyMode();
                break;
            case R.id.rb_ach_check:
                activity.switchToCheckMode();
                break;
            default:
                break;
        }
    }
}
