/*
 * Draws one straight segment from the fixed start to the latest point; each move replaces the end
 * rather than adding a vertex.
 */
package com.mirodor.classmate.teachercorrect.ui.answer.handwrite.shape;

import android.graphics.Canvas;

/**
 * 直线：从起点到终点
 */
public final class LineStroke extends ShapeStroke
{
  public LineStroke(float x, float y, int size, int color)
  {
    super(x, y, size, color);
  }

  @Override
  public void draw(Canvas canvas)
  {
    canvas.drawLine(this.startX, this.startY, this.endX, this.endY, this.paint);
  }
}
