package com.mirodor.classmate.teachercorrect.ui;

import android.graphics.Bitmap;

import com.mirodor.classmate.teachercorrect.common.AppUtils;

final class BitmapSaveTask implements Runnable {
    final CorrectActivity activity;
    final Bitmap bitmap;
    final int pageIndex;

    BitmapSaveTask(CorrectActivity activity, Bitmap bitmap, int pageIndex) {
        this.activity = activity;
        this.bitmap = bitmap;
        this.pageIndex = pageIndex;
    }

    @Override
    public final void run() {
        if (bitmap != null) {
            AppUtils.saveBitmap(CorrectActivity.saveAnswerImage(activity, pageIndex), bitmap);
            CorrectActivity.recycleBitmap(bitmap);
        }
    }
}
