/*
 * Main-thread handler for login progress sent by background work such as LoginRunnable and
 * ServerLookupRunnable. Code 1 shows the progress dialog, 2 and 3 report failures, 4 opens class
 * selection, 5 moves to the home screen and 6 shows the new server name. Every outcome except 1
 * and 6 first closes the progress dialog.
 */
package com.mirodor.classmate.teachercorrect.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.mirodor.classmate.teachercorrect.R;
import com.mirodor.classmate.teachercorrect.common.MyApplication;

final class LoginHandler extends Handler {
    final LoginActivity activity;

    LoginHandler(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void handleMessage(final Message message) {
        switch (message.what) {
            case 1:
                LoginActivity.showProgressDialog(activity);
                break;
            case 2: //服务器返回失败
                activity.dismissProgressDialog();
                final Bundle bundle = message.getData();
                // The server's failure text arrives in the bundle under the key info.
                final String info = bundle.getString("info");
                Toast.makeText(activity, info, Toast.LENGTH_SHORT).show();
                break;
            case 3: //服务器连接失败
                activity.dismissProgressDialog();
                Toast.makeText(activity, activity.getString(R.string.connect_error), Toast.LENGTH_SHORT).show();
                break;
            case 4: //没有选择任何班级弹出提示
                activity.dismissProgressDialog();
                LoginActivity.showClassPanel(activity);
                break;
            case 5: //登录成功，跳转到主页
                activity.dismissProgressDialog();
                final Intent intent = new Intent(activity, HomeActivity.class);
                // NEW_TASK with CLEAR_TOP starts home with no leftover activities above it, and
                // finishing login keeps back from returning here.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(intent);
                activity.finish();
                break;
            case 6:
                // Reads the name that ServerLookupRunnable stored in MyApplication before it sent
                // message 6.
                activity.serverText.setText(MyApplication.getServerName());
                break;
            default:
                break;
        }
    }
}
