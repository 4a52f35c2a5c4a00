/*
 * Shows the splash layout, then posts OpenLoginRunnable through a Handler on the thread running
 * onCreate, to run 1500 ms later.
 */
package com.mirodor.classmate.teachercorrect.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import com.mirodor.classmate.teachercorrect.R;

/**
 * 启动页面，停留片刻后进入登陆页面
 */
public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        new Handler().postDelayed(new OpenLoginRunnable(this), 1500);
    }
}
