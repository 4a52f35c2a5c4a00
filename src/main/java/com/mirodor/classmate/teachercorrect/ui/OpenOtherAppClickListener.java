/*
 * Launches another installed app's login activity by explicit component, brought to the front in
 * its own task. It shows a function error toast if that activity cannot be started.
 */
package com.mirodor.classmate.teachercorrect.ui;

import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.mirodor.classmate.teachercorrect.R;

final class OpenOtherAppClickListener implements View.OnClickListener {
    final HomeActivity activity;

    OpenOtherAppClickListener(HomeActivity ac) {
        activity = ac;
    }

    @Override
    public final void onClick(final View v) {
        final ComponentName component = new ComponentName("com.wky.xmf.xmft100", "com.wky.xmf.xmft100.ui.LoginActivity");
        final Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        // NEW_TASK lets the other app run in its own task instead of being stacked on this one.
        intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setComponent(component);
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(activity, activity.getString(R.string.function_error), Toast.LENGTH_SHORT).show();
        }
    }
}
