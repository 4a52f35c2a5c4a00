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
                activity.showCorrectMode();
                break;
            case R.id.rb_ach_rectify:
                activity.showRectifyMode();
                break;
            case R.id.rb_ach_check:
                activity.showCheckMode();
                break;
            default:
                break;
        }
    }
}
