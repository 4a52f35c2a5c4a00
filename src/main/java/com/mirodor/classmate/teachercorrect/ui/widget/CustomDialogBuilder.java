/*
 * Adds nothing to AlertDialog.Builder; dialogs build exactly as with the platform builder.
 */
package com.mirodor.classmate.teachercorrect.ui.widget;

import android.app.AlertDialog;
import android.content.Context;

/**
 * 提示对话框
 */
public class CustomDialogBuilder extends AlertDialog.Builder {

    public CustomDialogBuilder(Context context) {
        super(context);
    }
}
