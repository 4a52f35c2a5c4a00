/*
 * Smooths freehand input into quadratic curves, starting from a tiny segment so a single tap still
 * paints.
 */
package com.mirodor.classmate.teachercorrect.ui.answer.handwrite.shape;

import android.graphics.Canvas;
import android.graphics.Path;

/**
 * 手写笔画：经过各点中点的二次曲线
 */
public class FreeStroke extends ShapeStroke
{
  protected final Path path;

  public FreeStroke(float x, float y, int size, int color)
  {
    super(x, y, size, color);
    this.path = new Path();
    this.path.moveTo(x, y);
    // 轻点一下也留下一个点
    this.path.lineTo(x + 0.1F, y);
  }

  @Override
  public void moveTo(float x, float y)
  {
    // The previous point becomes the control point and the curve ends at the midpoint, e.g. from
    // (0,0) a move to (10,0) ends at (5,0); the last half-segment appears only after the next
    // move.
    this.path.quadTo(this.endX, this.endY, (this.endX + x) / 2, (this.endY + y) / 2);
    super.moveTo(x, y);
  }

  @Override
  public void draw(Canvas canvas)
  {
    canvas.drawPath(this.path, this.paint);
  }
}
