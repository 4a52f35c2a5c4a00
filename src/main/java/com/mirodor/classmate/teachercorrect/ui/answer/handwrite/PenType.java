/*
 * Tool codes kept as plain ints rather than an enum. PEN is the same code as FREE, so it has no
 * entry of its own in VALUES. values() returns a clone, so callers cannot reorder the shared
 * array.
 */
package com.mirodor.classmate.teachercorrect.ui.answer.handwrite;

/**
 * 笔的类型。值从 1 连续编号到类型个数，ToolModeMap 用 "值 - 1" 作下标。
 */
public final class PenType
{
  public static final int FREE = 1;
  public static final int LINE = 2;
  public static final int RECT = 3;
  public static final int CIRCLE = 4;
  public static final int ARC = 5;
  public static final int POLY = 6;
  public static final int ERASER = 7;
  // 批改用的笔就是手写笔
  public static final int PEN = FREE;

  private static final int[] VALUES = {FREE, LINE, RECT, CIRCLE, ARC, POLY, ERASER};

  private PenType()
  {
  }

  public static int[] values()
  {
    return VALUES.clone();
  }
}
