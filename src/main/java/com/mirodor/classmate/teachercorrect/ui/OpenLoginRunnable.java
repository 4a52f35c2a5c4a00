/*
 * Runnable that moves from the splash screen to the login screen and finishes the splash, so back
 * does not return to it.
 */
package com.mirodor.classmate.teachercorrect.ui;

import android.content.Intent;

final class OpenLoginRunnable implements Runnable {
    final SplashActivity activity;

    OpenLoginRunnable(SplashActivity ac) {
        activity = ac;
    }

    @Override
    public final void run() {
        final Intent intent = new Intent(activity, LoginActivity.class);
        activity.startActivity(intent);
        activity.finish();
    }
}
