/*
 * Single-method callback; MyListView calls it when a pull-down refresh starts.
 */
package com.mirodor.classmate.teachercorrect.ui.widget;

/**
 * 确认回调，如列表下拉刷新
 */
public interface DialogCallback {
    void onDialogConfirm();
}
