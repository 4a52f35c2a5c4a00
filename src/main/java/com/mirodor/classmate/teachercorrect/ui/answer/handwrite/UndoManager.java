/*
 * Keeps history as stroke objects rather than pixel snapshots. Undo and redo move one stroke
 * between two lists, then rebuild the target view's layer from a base, savedBitmap or a blank
 * bitmap, by replaying every stroke still in effect in drawing order. Once the undo list holds
 * maxStrokes, each added stroke moves the oldest into a third list: those strokes can no longer be
 * undone but are still replayed.
 */
package com.mirodor.classmate.teachercorrect.ui.answer.handwrite;

import android.graphics.Canvas;

import com.mirodor.classmate.teachercorrect.ui.answer.handwrite.api.Stroke;

import java.util.ArrayList;
import java.util.Iterator;

public final class UndoManager
{
  /**
   * Zero or less means no limit. With 20, the 21st stroke moves the first one into bakedStrokes.
   */
  private int maxStrokes = 0;
  private ArrayList undoStrokes;
  private ArrayList redoStrokes;
  // Strokes pushed out of the undo history; they are still redrawn on every undo/redo
  private ArrayList bakedStrokes;
  final PaintView paintView;
  /**
   * View whose layer is rebuilt; while it is null, undo and redo do nothing.
   */
  private PaintView paintTarget = null;

  public UndoManager(PaintView view, PaintView target, int limit)
  {
    this.paintView = view;
    this.maxStrokes = limit;
    this.undoStrokes = new ArrayList();
    this.redoStrokes = new ArrayList();
    this.bakedStrokes = new ArrayList();
    this.paintTarget = target;
  }

  public final void clear()
  {
    // Dropping baked strokes too means the next replay starts from the base alone.
    this.redoStrokes.clear();
    this.undoStrokes.clear();
    this.bakedStrokes.clear();
  }

  public final void addStroke(Stroke newStroke)
  {
    // Null strokes are ignored. Redo history is left alone here; PaintView clears it at
    // touch-down.
    if (newStroke != null)
    {
      if ((this.undoStrokes.size() == this.maxStrokes) && (this.maxStrokes > 0))
      {
        Stroke oldest = (Stroke)this.undoStrokes.get(0);
        this.bakedStrokes.add(oldest);
        this.undoStrokes.remove(0);
      }
      this.undoStrokes.add(newStroke);
    }
  }

  public final void undo() {
    if ((canUndo()) && (this.paintTarget != null)) {
      // Last in, first out: with undo [A,B,C], undo moves C to redo, a second undo moves B, and
      // redo brings back B first.
      Stroke stroke = (Stroke)this.undoStrokes.get(-1 + this.undoStrokes.size());
      this.redoStrokes.add(stroke);
      this.undoStrokes.remove(-1 + this.undoStrokes.size());
      if (this.paintTarget.savedBitmap != null)
      {
        this.paintTarget.setBitmap(this.paintTarget.savedBitmap);
      }
      else
      {
        // Without savedBitmap, the layer restarts blank at the first-layout size held in width and
        // height.
        this.paintTarget.resetBitmap(this.paintTarget.width, this.paintTarget.height);
      }
      Canvas targetCanvas = this.paintTarget.canvas;
      // Baked strokes are replayed before undoable ones, each list oldest first, so overlaps and
      // eraser strokes land as they first did.
      Iterator bakedIterator = this.bakedStrokes.iterator();
      while (true)
      {
        if (!bakedIterator.hasNext())
        {
          Iterator undoIterator = this.undoStrokes.iterator();
          while (true)
          {
            if (!undoIterator.hasNext())
            {
              this.paintTarget.invalidate();
              return;
            }
            Stroke stroke3 = (Stroke)undoIterator.next();
            stroke3.draw(targetCanvas);
          }
        }
        Stroke stroke2 = (Stroke)bakedIterator.next();
        stroke2.draw(targetCanvas);
      }
    }
  }

  public final void redo()
  {
    if ((canRedo()) && (this.paintTarget != null))
    {
      Stroke stroke = (Stroke)this.redoStrokes.get(-1 + this.redoStrokes.size());
      // The redone stroke goes to the end of the list, so it is replayed last, just as when it was
      // first drawn.
      this.undoStrokes.add(stroke);
      this.redoStrokes.remove(-1 + this.redoStrokes.size());
      if (this.paintTarget.savedBitmap != null)
      {
        this.paintTarget.setBitmap(this.paintTarget.savedBitmap);
      }
      else
      {
        this.paintTarget.resetBitmap(this.paintTarget.width, this.paintTarget.height);
      }
      Canvas targetCanvas = this.paintTarget.canvas;
      Iterator bakedIterator = this.bakedStrokes.iterator();
      while (true)
      {
        if (!bakedIterator.hasNext())
        {
          Iterator undoIterator = this.undoStrokes.iterator();
          while (true)
          {
            if (!undoIterator.hasNext())
            {
              this.paintTarget.invalidate();
              return;
            }
            Stroke stroke3 = (Stroke)undoIterator.next();
            stroke3.draw(targetCanvas);
          }
        }
        Stroke stroke2 = (Stroke)bakedIterator.next();
        stroke2.draw(targetCanvas);
      }
    }
  }

  public final boolean canUndo()
  {
    return this.undoStrokes.size() > 0;
  }

  public final boolean canRedo()
  {
    return this.redoStrokes.size() > 0;
  }

  public final void clearRedo()
  {
    this.redoStrokes.clear();
  }

  @Override
  public final String toString()
  {
    return "canUndo" + canUndo();
  }
}
