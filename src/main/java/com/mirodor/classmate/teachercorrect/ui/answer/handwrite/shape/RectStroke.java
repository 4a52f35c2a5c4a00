/*
 * Draws the outline whose opposite corners are the start and latest points, normalized by bounds()
 * so a drag in any direction works.
 */
package com.mirodor.classmate.teachercorrect.ui.answer.handwrite.shape;

import android.graphics.Canvas;

/**
 * 矩形：起点和终点是对角
 */
public final class RectStroke extends ShapeStroke
{
  public RectStroke(float x, float y, int size, int color)
  {
    super(x, y, size, color);
  }

  @Override
  public void draw(Canvas canvas)
  {
    canvas.drawRect(bounds(), this.paint);
  }
}
