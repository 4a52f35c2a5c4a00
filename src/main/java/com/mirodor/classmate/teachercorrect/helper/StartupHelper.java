/*
 * Opens LoginActivity and finishes the given activity when AppSession has no current class, and
 * leaves the activity alone otherwise.
 */
package com.mirodor.classmate.teachercorrect.helper;

import android.app.Activity;
import android.content.Intent;

import com.mirodor.classmate.teachercorrect.AppSession;
import com.mirodor.classmate.teachercorrect.ui.LoginActivity;

/**
 * 页面启动前检查登录会话：进程被回收重建后会话为空，回到登陆页面重新登录
 */
public class StartupHelper {

    private final Activity activity;

    public StartupHelper(Activity activity) {
        this.activity = activity;
    }

    public void run() {
        if (AppSession.getInstance().getCurrentClass() == null) {
            activity.startActivity(new Intent(activity, LoginActivity.class));
            // finish() does not stop the calling method, so its statements after run() still
            // execute.
            activity.finish();
        }
    }
}
