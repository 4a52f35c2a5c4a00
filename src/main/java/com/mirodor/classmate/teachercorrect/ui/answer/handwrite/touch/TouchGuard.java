/*
 * Accepts an event only when its first pointer is a stylus or a stylus eraser end; finger, mouse
 * and unknown tools are rejected.
 */
package com.mirodor.classmate.teachercorrect.ui.answer.handwrite.touch;

import android.view.MotionEvent;

import com.mirodor.classmate.teachercorrect.ui.answer.handwrite.api.TouchFilter;

/**
 * 只用笔输入时的过滤：接受手写笔（包括笔的橡皮端），拒绝手指
 */
public final class TouchGuard implements TouchFilter
{
  @Override
  public boolean accept(MotionEvent event)
  {
    int toolType = event.getToolType(0);
    return (toolType == MotionEvent.TOOL_TYPE_STYLUS) || (toolType == MotionEvent.TOOL_TYPE_ERASER);
  }
}
