/*
 * Base of every stroke. It holds the paint, the fixed start point and the latest point, which
 * moveTo updates. Subclasses get the normalized rectangle between the start and latest points.
 */
package com.mirodor.classmate.teachercorrect.ui.answer.handwrite.shape;

import android.graphics.Paint;
import android.graphics.RectF;

import com.mirodor.classmate.teachercorrect.ui.answer.handwrite.api.Stroke;

/**
 * 笔画的公共部分：画笔、起点和最近一次移动到的终点。终点一开始与起点相同。
 */
public abstract class ShapeStroke implements Stroke
{
  protected final Paint paint;
  protected final float startX;
  protected final float startY;
  protected float endX;
  protected float endY;

  /**
   * size becomes the stroke width in pixels; STROKE style means shapes are outlined, never filled,
   * and round caps turn a tap's tiny segment into a dot.
   */
  protected ShapeStroke(float x, float y, int size, int color)
  {
    this.startX = x;
    this.startY = y;
    this.endX = x;
    this.endY = y;
    this.paint = new Paint();
    this.paint.setAntiAlias(true);
    this.paint.setDither(true);
    this.paint.setColor(color);
    this.paint.setStrokeWidth(size);
    this.paint.setStyle(Paint.Style.STROKE);
    this.paint.setStrokeJoin(Paint.Join.ROUND);
    this.paint.setStrokeCap(Paint.Cap.ROUND);
  }

  @Override
  public void moveTo(float x, float y)
  {
    this.endX = x;
    this.endY = y;
  }

  /**
   * 起点和终点围成的矩形，左上角总是较小的坐标
   */
  protected final RectF bounds()
  {
    // E.g. start (30,40) and end (10,20) give RectF(10,20,30,40), with left and top the smaller
    // values.
    return new RectF(Math.min(this.startX, this.endX), Math.min(this.startY, this.endY),
        Math.max(this.startX, this.endX), Math.max(this.startY, this.endY));
  }
}
