/*
 * Callback PaintView calls on touch events to switch scroll locking on (true) or off (false).
 */
package com.mirodor.classmate.teachercorrect.ui.answer.handwrite.api;

public abstract interface ScrollLockListener
{
  public abstract void setLocked(boolean locked);
}
