/*
 * Draws a circle centered on the start point through the latest point; e.g. start (0,0) and end
 * (3,4) give radius hypot(3,4) = 5.
 */
package com.mirodor.classmate.teachercorrect.ui.answer.handwrite.shape;

import android.graphics.Canvas;

/**
 * 圆：起点是圆心，到终点的距离是半径
 */
public final class CircleStroke extends ShapeStroke
{
  public CircleStroke(float x, float y, int size, int color)
  {
    super(x, y, size, color);
  }

  @Override
  public void draw(Canvas canvas)
  {
    float radius = (float)Math.hypot(this.endX - this.startX, this.endY - this.startY);
    canvas.drawCircle(this.startX, this.startY, radius, this.paint);
  }
}
