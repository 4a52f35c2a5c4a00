/*
 * Resolves a server name typed at login into a URL, off the main thread. It posts the name to a
 * lookup endpoint and, on errorCode 0, saves the name and URL to preferences. It makes them
 * current in MyApplication and sends message 6 so the login screen shows the new name. A null
 * response sends message 3, the connection error.
 */
package com.mirodor.classmate.teachercorrect.ui;

import android.util.Log;

import com.mirodor.classmate.teachercorrect.common.MyApplication;
import com.mirodor.classmate.teachercorrect.common.AppUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

final class ServerLookupRunnable implements Runnable {
    final String serverName;
    final ServerNameDialogListener owner;

    ServerLookupRunnable(ServerNameDialogListener serverNameDialogListener, String name) {
        owner = serverNameDialogListener;
        serverName = name;
    }

    @Override
    public final void run() {
        try {
            final Map<String, String> params = new HashMap<String, String>();
            params.put("name", serverName);
            final String responseMsg = AppUtils.postRequest("http://www.server.example/cloudmate/mobile/Common.action?getServer=",
                    params, -1, -1);
            Log.d(LoginActivity.logTag, "responseMsg:" + responseMsg);
            if (responseMsg == null) {
                owner.activity.messageHandler.sendEmptyMessage(3);
            } else {
                final JSONObject json = new JSONObject(responseMsg);
                final int errorCode = json.getInt("errorCode");
                // Any other errorCode sends no message, so the login screen keeps showing the
                // previous server name.
                if (errorCode == 0) {
                    final String url = json.getString("url");
                    // Preferences are written as well as MyApplication, so the chosen server is
                    // both stored and applied to the running app.
                    AppUtils.putPreference(owner.activity, "server_name", serverName);
                    AppUtils.putPreference(owner.activity, "server_url", url);
                    // 改变当前服务器地址
                    MyApplication.setServerName(serverName);
                    MyApplication.setServerUrl(url);
                    Log.d(LoginActivity.logTag, "login url:" + url);
                    owner.activity.messageHandler.sendEmptyMessage(6);
                }
            }
        } catch (final Exception e) {
            // Request and parsing exceptions end here with a stack trace and no handler message.
            e.printStackTrace();
        }
    }
}
