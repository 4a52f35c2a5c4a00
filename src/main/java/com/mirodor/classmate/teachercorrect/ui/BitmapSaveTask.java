/*
 * Writes one bitmap to a file path through AppUtils.saveBitmap, then passes it to
 * CorrectActivity.recycleBitmap; a null bitmap makes the run do nothing.
 */
package com.mirodor.classmate.teachercorrect.ui;

import android.graphics.Bitmap;

import com.mirodor.classmate.teachercorrect.common.AppUtils;

final class BitmapSaveTask implements Runnable {
    final CorrectActivity activity;
    final Bitmap bitmap;
    final String path;

    BitmapSaveTask(CorrectActivity activity, Bitmap bitmap, String path) {
        this.activity = activity;
        this.bitmap = bitmap;
        this.path = path;
    }

    @Override
    public final void run() {
        if (bitmap != null) {
            AppUtils.saveBitmap(path, bitmap);
            CorrectActivity.recycleBitmap(bitmap);
        }
    }
}
