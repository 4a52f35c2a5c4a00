/*
 * Draws a light grey full ring and, over it, a blue arc whose sweep is proportional to progress.
 * setProgress stores the value and invalidates the view, so onDraw repaints.
 */
package com.mirodor.classmate.teachercorrect.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆环进度条，进度0~100
 */
public class CircleProgress extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int progress;

    public CircleProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Thickness is an eighth of the shorter side, and the oval is inset by half of it so the
        // stroke stays inside the view; e.g. 80x80 gives stroke 10, oval (5,5,75,75).
        float stroke = Math.min(getWidth(), getHeight()) / 8f;
        paint.setStrokeWidth(stroke);
        oval.set(stroke / 2, stroke / 2, getWidth() - stroke / 2, getHeight() - stroke / 2);
        // 底环
        paint.setColor(Color.LTGRAY);
        canvas.drawArc(oval, 0, 360, false, paint);
        // 已完成部分，从顶部顺时针
        paint.setColor(Color.rgb(0x33, 0x99, 0xff));
        // E.g. progress 25 sweeps 90 degrees, from -90 (top) round to the right.
        canvas.drawArc(oval, -90, 360 * progress / 100f, false, paint);
    }
}
