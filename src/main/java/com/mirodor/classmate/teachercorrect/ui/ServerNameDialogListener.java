/*
 * Dialog button handler that reads the typed server name and, unless it is empty, looks it up on a
 * new thread through ServerLookupRunnable, keeping the network request off the main thread.
 */
package com.mirodor.classmate.teachercorrect.ui;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Log;
import android.widget.EditText;

final class ServerNameDialogListener implements DialogInterface.OnClickListener {
    final LoginActivity activity;
    final EditText serverNameInput;

    ServerNameDialogListener(LoginActivity activity, EditText input) {
        this.activity = activity;
        serverNameInput = input;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        final String serverName = serverNameInput.getText().toString();
        // An empty field starts no lookup, and the current server is kept.
        if (!TextUtils.isEmpty(serverName)) {
            Log.d(LoginActivity.logTag, "serverName:" + serverName);
            new Thread(new ServerLookupRunnable(this, serverName)).start();
        }
    }
}
