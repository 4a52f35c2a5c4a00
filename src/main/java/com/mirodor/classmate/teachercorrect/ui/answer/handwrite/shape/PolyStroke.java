/*
 * Keeps every point as a straight-line vertex; it sets the end directly instead of calling
 * super.moveTo, which would add a curve.
 */
package com.mirodor.classmate.teachercorrect.ui.answer.handwrite.shape;

/**
 * 折线：每次移动加一个顶点，用直线相连
 */
public final class PolyStroke extends FreeStroke
{
  public PolyStroke(float x, float y, int size, int color)
  {
    super(x, y, size, color);
  }

  @Override
  public void moveTo(float x, float y)
  {
    this.path.lineTo(x, y);
    this.endX = x;
    this.endY = y;
  }
}
