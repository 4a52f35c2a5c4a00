/*
 * Draws half the oval fitting the start and end rectangle: from 180 degrees (left) sweeping 180
 * clockwise over the top to the right.
 */
package com.mirodor.classmate.teachercorrect.ui.answer.handwrite.shape;

import android.graphics.Canvas;

/**
 * 弧：起点和终点围成的矩形内切椭圆的上半部分
 */
public final class ArcStroke extends ShapeStroke
{
  public ArcStroke(float x, float y, int size, int color)
  {
    super(x, y, size, color);
  }

  @Override
  public void draw(Canvas canvas)
  {
    canvas.drawArc(bounds(), 180.0F, 180.0F, false, this.paint);
  }
}
