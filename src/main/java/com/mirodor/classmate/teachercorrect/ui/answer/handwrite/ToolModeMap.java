/*
 * Builds a lookup table once, at class load: the index is a PenType value minus one, and the entry
 * is the case number PaintView switches on.
 */
package com.mirodor.classmate.teachercorrect.ui.answer.handwrite;

/**
 * Maps each pen type to its case in PaintView's stroke switch.
 */
final class ToolModeMap
{
  /**
   * Sized by the number of PenType values. A slot never assigned stays 0, which PaintView's switch
   * sends to its default branch.
   */
  static final int[] modeIndex = new int[PenType.values().length];

  static {
      try
      {
          // Each assignment is guarded separately, so a PenType constant missing at run time
          // leaves only its own slot at 0.
          modeIndex[PenType.FREE - 1] = 1;
      }
      catch (NoSuchFieldError e)
      {
      }
      try
      {
          modeIndex[PenType.LINE - 1] = 2;
      }
      catch (NoSuchFieldError e)
      {
      }
      try
      {
          modeIndex[PenType.RECT - 1] = 3;
      }
      catch (NoSuchFieldError e)
      {
      }
      try
      {
          modeIndex[PenType.CIRCLE - 1] = 4;
      }
      catch (NoSuchFieldError e)
      {
      }
      try
      {
          modeIndex[PenType.ARC - 1] = 5;
      }
      catch (NoSuchFieldError e)
      {
      }
      try
      {
          modeIndex[PenType.POLY - 1] = 6;
      }
      catch (NoSuchFieldError e)
      {
      }
      try
      {
          modeIndex[PenType.ERASER - 1] = 7;
      }
      catch (NoSuchFieldError e)
      {
      }
  }
}
