/*
 * A freehand stroke whose paint uses CLEAR mode, so tracing its path makes covered pixels
 * transparent; the 0 color passed up has no effect under CLEAR.
 */
package com.mirodor.classmate.teachercorrect.ui.answer.handwrite.eraser;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import com.mirodor.classmate.teachercorrect.ui.answer.handwrite.shape.FreeStroke;

/**
 * 橡皮擦：沿手写路径把笔记位图清成透明，只擦笔迹，不动背景图片
 */
public final class EraserStroke extends FreeStroke
{
  public EraserStroke(float x, float y, int size)
  {
    super(x, y, size, 0);
    this.paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
  }
}
