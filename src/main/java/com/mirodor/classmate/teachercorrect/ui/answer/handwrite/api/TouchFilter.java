/*
 * Single-method test deciding whether a MotionEvent is accepted; true means accept it.
 */
package com.mirodor.classmate.teachercorrect.ui.answer.handwrite.api;

import android.view.MotionEvent;

public abstract interface TouchFilter
{
  public abstract boolean accept(MotionEvent event);
}
