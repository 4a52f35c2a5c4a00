/*
 * Each single-finger gesture builds one stroke of the selected tool, previews it on screen while
 * the finger moves, and paints it into an off-screen stroke layer through the shared canvas field
 * by the time the finger lifts. onDraw stacks the background colour, an optional background
 * bitmap, that layer, and then either the live preview or the eraser ring. Every finished stroke
 * goes to an UndoManager, which rebuilds the layer by replaying strokes through resetBitmap,
 * setBitmap, canvas, width and height. The layer only exists after the first onSizeChanged. Until
 * then touches do nothing and exportBitmap cannot build an image.
 */
package com.mirodor.classmate.teachercorrect.ui.answer.handwrite;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.mirodor.classmate.teachercorrect.common.AppUtils;
import com.mirodor.classmate.teachercorrect.ui.answer.handwrite.api.ScrollLockListener;
import com.mirodor.classmate.teachercorrect.ui.answer.handwrite.api.Stroke;
import com.mirodor.classmate.teachercorrect.ui.answer.handwrite.eraser.EraserStroke;
import com.mirodor.classmate.teachercorrect.ui.answer.handwrite.shape.ArcStroke;
import com.mirodor.classmate.teachercorrect.ui.answer.handwrite.shape.CircleStroke;
import com.mirodor.classmate.teachercorrect.ui.answer.handwrite.shape.FreeStroke;
import com.mirodor.classmate.teachercorrect.ui.answer.handwrite.shape.LineStroke;
import com.mirodor.classmate.teachercorrect.ui.answer.handwrite.shape.PolyStroke;
import com.mirodor.classmate.teachercorrect.ui.answer.handwrite.shape.RectStroke;
import com.mirodor.classmate.teachercorrect.ui.answer.handwrite.touch.TouchGuard;

public class PaintView extends View {
    /**
     * Parent callback that locks or unlocks scrolling. Once the layer exists, onTouchEvent calls
     * it on every event, so setParentLock must run before the first touch.
     */
    private ScrollLockListener scrollLock;
    /**
     * Layer holding committed strokes; canvas draws into it, and UndoManager replaces it on every
     * undo or redo.
     */
    private Bitmap bitmap = null;
    /**
     * Image drawn under the strokes by onDraw and exportBitmap; nothing is ever drawn into it.
     */
    private Bitmap backgroundBitmap = null;
    private boolean lockScroll;
    /**
     * Always bound to the current layer, and package-visible so UndoManager can replay strokes
     * into it.
     */
    Canvas canvas = null;
    private Paint bitmapPaint = null;
    private Paint cursorPaint = null;
    private TouchGuard touchGuard;
    /**
     * Taken from the first onSizeChanged only, and 0 until then; exportBitmap, clearCanvas and
     * UndoManager size new bitmaps from these two fields.
     */
    int width;
    int height;
    private float touchX;
    private float touchY;
    private UndoManager undoManager = null;
    private boolean strokeEnded;
    /**
     * History depth handed to UndoManager. From the 21st stroke on, each new stroke pushes the
     * oldest out of undo reach.
     */
    private int undoLimit = 20;
    /**
     * When non-null, UndoManager restores the layer from this bitmap before replaying strokes,
     * instead of starting blank.
     */
    Bitmap savedBitmap = null;
    private boolean touchFilterEnabled;
    /**
     * A PenType value. toolMode - 1 indexes ToolModeMap.modeIndex, so it must lie between 1 and
     * the number of PenType values.
     */
    private int toolMode;
    private int penSize;
    private int penColor;
    private int eraserSize;
    private int backgroundColor;
    private RectF destRect;
    /**
     * When true, the background is drawn unscaled at the top-left and exports are trimmed. When
     * false, the background is stretched over destRect and exports keep full size.
     */
    private boolean fitToView = true;

    public PaintView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init();
    }

    public PaintView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public PaintView(Context context)
    {
        this(context, null);
    }

    /**
     * 重置位图的大小
     */
    final void resetBitmap(int w, int h) {
        // Swaps in a blank, fully transparent w×h layer and rebinds canvas to it, leaving the
        // width and height fields unchanged. UndoManager calls it with those fields to start a
        // replay.
        this.bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        this.canvas.setBitmap(this.bitmap);
    }

    private static void recycle(Bitmap bitmap)
    {
        // Null-safe and repeatable: a bitmap that is already recycled is skipped.
        if ((bitmap != null) && (!bitmap.isRecycled()))
            bitmap.recycle();
    }

    private void init() {
        // The canvas starts with no bitmap; the first onSizeChanged binds one.
        this.canvas = new Canvas();
        // Tool mode, pen size, pen colour and eraser size are set here.
        this.toolMode = PenType.LINE;
        this.penSize = 3;
        this.eraserSize = 20;
        this.penColor = Color.BLACK;
        this.backgroundColor = Color.WHITE;
        this.bitmapPaint = new Paint(4);
        this.touchGuard = new TouchGuard();
        this.cursorPaint = new Paint();
        this.cursorPaint.setAntiAlias(true);
        this.cursorPaint.setDither(true);
        this.cursorPaint.setColor(Color.BLACK);
        this.cursorPaint.setStrokeWidth(1.0F);
        this.cursorPaint.setStyle(Paint.Style.STROKE);
        this.cursorPaint.setStrokeJoin(Paint.Join.ROUND);
        this.cursorPaint.setStrokeCap(Paint.Cap.ROUND);
        // Created last, with this view as both arguments, so history replays go back into this
        // view's own layer.
        this.undoManager = new UndoManager(this, this, this.undoLimit);
    }

    private boolean hasBitmap()
    {
        // False before the first layout and after recycleBitmaps. onDraw, onTouchEvent and
        // exportBitmap all check it before touching the layer.
        return (this.bitmap != null) && (!this.bitmap.isRecycled());
    }

    public final Bitmap exportBitmap()
    {
        // Composes a fresh width×height image in onDraw's order, but always places the background
        // unscaled at the origin. Bitmap.createBitmap throws if this runs before the first layout,
        // while width and height are 0.
        Canvas exportCanvas = new Canvas();
        Bitmap result = Bitmap.createBitmap(this.width, this.height, Bitmap.Config.ARGB_8888);
        exportCanvas.setBitmap(result);
        exportCanvas.drawColor(this.backgroundColor);
        if ((this.backgroundBitmap != null) && (!this.backgroundBitmap.isRecycled()))
        {
            exportCanvas.drawBitmap(this.backgroundBitmap, 0, 0, this.bitmapPaint);
        }
        if (hasBitmap())
        {
            exportCanvas.drawBitmap(this.bitmap, 0.0F, 0.0F, this.bitmapPaint);
            if (this.fitToView) {
                // The full-size image is replaced by AppUtils.trimBitmap's result for the
                // background colour and then recycled, so only the returned bitmap stays usable.
                Bitmap buf = AppUtils.trimBitmap(result, this.backgroundColor);
                recycle(result);
                result = buf;
            }
        }else {
            // With no live layer, the partly built image is discarded and the caller gets null.
            Log.v("--mBitmap--", "mBitmap被回收");
            // 回收位图
            recycle(result);
            return null;
        }
        return result;
    }

    public final void clearCanvas()
    {
        // Resets the finished-stroke flag, starts a new blank layer and empties the whole history,
        // baked strokes included, so undo cannot bring back what was cleared.
        this.strokeEnded = false;
        recycle(this.bitmap);
        // Before the first layout both sizes are 0, which Bitmap.createBitmap rejects, so a 10×10
        // placeholder is used; the first onSizeChanged then swaps in a full-size layer.
        if ((this.width != 0) && (this.height != 0))
            this.bitmap = Bitmap.createBitmap(this.width, this.height, Bitmap.Config.ARGB_8888);
        else {
            this.bitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        }
        this.canvas.setBitmap(this.bitmap);
        invalidate();
        this.undoManager.clear();
    }

    public final boolean isStrokeEnded() {
        // True once a single-finger stroke has been committed since construction or the last
        // clearCanvas.
        return this.strokeEnded;
    }

    public final void recycleBitmaps() {
        // Recycles the very object passed to setBackgroundBitmap, so callers must not draw that
        // bitmap afterwards.
        recycle(this.backgroundBitmap);
        recycle(this.bitmap);
    }

    public final void undo() {
        if (this.undoManager != null)
            this.undoManager.undo();
    }

    public final void setDefaultPenSize() {
        // Pen settings are read when a stroke starts, so this and useRedPen only affect strokes
        // begun afterwards; 3 matches the size init sets.
        this.penSize = 3;
    }

    public final void setBackgroundBitmap(Bitmap bitmap) {
        this.backgroundBitmap = bitmap;
        invalidate();
    }

    public final void useRedPen() {
        this.penColor = Color.RED;
    }

    protected final void setBitmap(Bitmap bitmap) {
        // A null argument is ignored. Otherwise the current layer is recycled and replaced by
        // AppUtils.scaleBitmap's result at the source's own size, and canvas is pointed at it.
        // UndoManager passes savedBitmap here before a replay.
        if (bitmap != null)
        {
            recycle(this.bitmap);
            this.bitmap = AppUtils.scaleBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight());

            if ((this.bitmap != null) && (this.canvas != null)) {
                this.canvas.setBitmap(this.bitmap);
                invalidate();
            }
        }
    }

    public final void setParentLock(ScrollLockListener lock)
    {
        this.scrollLock = lock;
    }

    public final void setTouchFilterEnabled(boolean enabled)
    {
        // When true, single-finger events must pass touchGuard.accept; rejected events are neither
        // drawn nor reported as handled.
        this.touchFilterEnabled = enabled;
    }

    public final void setLockScroll(boolean lock)
    {

        // When true, every single-finger event keeps parent scrolling locked and draws nothing,
        // yet is still reported as handled.
        this.lockScroll = lock;
    }

    public final void setToolMode(int mode)
    {
        // Takes effect at the next touch-down; a stroke already in progress keeps its type.
        this.toolMode = mode;
    }

    public final void redo() {
        if (this.undoManager != null)
            this.undoManager.redo();
    }

    public final boolean canUndo() {
        return this.undoManager.canUndo();
    }

    public final boolean canRedo() {
        return this.undoManager.canRedo();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        // Layers from bottom to top: background colour, background bitmap, committed strokes, then
        // either the eraser ring or the live preview.
        canvas.drawColor(this.backgroundColor);
        if ((this.backgroundBitmap != null) && (!this.backgroundBitmap.isRecycled()))
        {
            if (this.fitToView)
            {
                // 绘制背景图片
                canvas.drawBitmap(this.backgroundBitmap, 0.0F, 0.0F, this.bitmapPaint);
            }
            else
            {
                // With fitToView off, the background is stretched to destRect, which covers the
                // view size from the first layout.
                canvas.drawBitmap(this.backgroundBitmap, null, this.destRect, this.bitmapPaint);
            }
        }
        // 绘制笔记位图（已回收时不画）
        if (hasBitmap())
            canvas.drawBitmap(this.bitmap, 0.0F, 0.0F, this.bitmapPaint);
        // Eraser strokes are painted straight into the layer on every move, so a ring of diameter
        // eraserSize marks the finger instead of a preview; the radius uses integer division, so
        // 20 gives 10. After the lift, currentStroke is still set and previewHidden is true, so
        // the ring is drawn white.
        if ((this.currentStroke != null) && (this.toolMode == PenType.ERASER))
        {
            if (this.previewHidden)
            {
                this.cursorPaint.setColor(Color.WHITE);
            }
            else
            {
                this.cursorPaint.setColor(Color.BLACK);
            }
            canvas.drawCircle(this.touchX, this.touchY, this.eraserSize / 2, this.cursorPaint);
        }
        // Other tools show their shape only on screen until ACTION_UP paints it into the layer.
        if (this.previewHidden || this.currentStroke == null || this.toolMode == PenType.ERASER)
            return;
        this.currentStroke.draw(canvas);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean bool = super.onKeyDown(keyCode, event);
        return bool;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        boolean bool = super.onKeyUp(keyCode, event);
        return bool;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only the first size counts. Later size changes keep the layer, width, height and
        // destRect, so exports and replays keep that first size.
        if (!this.sizeInitialized) {
            resetBitmap(w, h);
            this.width = w;
            this.height = h;
            this.sizeInitialized = true;
            this.destRect = new RectF(0.0F, 0.0F, w, h);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean flag = true;
        // Without a live layer, every event is claimed and nothing else happens.
        if (hasBitmap())
        {
            // A second finger locks parent scrolling, hides the preview and marks the gesture so
            // its ACTION_UP commits nothing; returning false reports the event unhandled.
            if (event.getPointerCount() > 1)
            {
                this.scrollLock.setLocked(true);
                this.previewHidden = true;
                this.multiTouch = true;
                invalidate();
                flag = false;
            }
            else
            {
                // Unlocking first and relocking only when lockScroll is set means each
                // single-finger event decides the lock afresh.
                this.scrollLock.setLocked(false);
                    if (this.lockScroll)
                    {
                        this.scrollLock.setLocked(true);
                    }
                    else if (!this.touchFilterEnabled | this.touchGuard.accept(event))
                    {
                        // The non-short-circuit | calls touchGuard.accept on every event, even
                        // with the filter off, though its answer only matters when the filter is
                        // on.
                        float x1 = event.getX();
                        float y1 = event.getY();
                        this.touchX = x1;
                        this.touchY = y1;
                        this.previewHidden = false;
                        // Raw action values are used: 0 is ACTION_DOWN, 1 is ACTION_UP and 2 is
                        // ACTION_MOVE. Single-pointer events carry no pointer-index bits, so no
                        // masking is needed.
                        switch (event.getAction())
                        {
                            case 0:
                                this.multiTouch = false;
                                // Example: PenType.LINE reads slot LINE - 1, which holds 2 and
                                // builds a LineStroke. A slot left at 0 falls to default and
                                // builds no new stroke.
                                switch (ToolModeMap.modeIndex[this.toolMode - 1])
                                {
                                    case 1:
                                        this.currentStroke = new FreeStroke(x1, y1, this.penSize, this.penColor);
                                        break;
                                    case 2:
                                        this.currentStroke = new LineStroke(x1, y1, this.penSize, this.penColor);
                                        break;
                                    case 3:
                                        this.currentStroke = new RectStroke(x1, y1, this.penSize, this.penColor);
                                        break;
                                    case 4:
                                        this.currentStroke = new CircleStroke(x1, y1, this.penSize, this.penColor);
                                        break;
                                    case 5:
                                        this.currentStroke = new ArcStroke(x1, y1, this.penSize, this.penColor);
                                        break;
                                    case 6:
                                        this.currentStroke = new PolyStroke(x1, y1, this.penSize, this.penColor);
                                        break;
                                    case 7:
                                        // The eraser takes eraserSize instead of the pen size and
                                        // colour.
                                        this.currentStroke = new EraserStroke(x1, y1, this.eraserSize);
                                        break;
                                    default:
                                        break;
                                }

                                // Starting a stroke drops the redo history, so strokes undone
                                // before it can no longer be redone.
                                this.undoManager.clearRedo();
                                invalidate();
                                break;
                            case 1:
                                // A gesture that had a second finger is not a stroke: nothing is
                                // recorded or drawn. The pointer count here is always 1.
                                if (this.multiTouch)
                                {
                                    this.previewHidden = true;
                                    invalidate();
                                    break;
                                }
                                // strokeEnded is only reset by clearCanvas, so once it is set
                                // every later lift records its stroke.
                                if (event.getPointerCount() == 1)
                                {
                                    this.strokeEnded = true;
                                }
                                if (this.strokeEnded)
                                {
                                    // The stroke is recorded before its final point is added. The
                                    // history holds this same object, so later replays include
                                    // that point.
                                    this.undoManager.addStroke(this.currentStroke);
                                }
                                this.currentStroke.moveTo(x1, y1);
                                // Drawing into the layer's canvas, not the screen canvas, makes
                                // the stroke permanent; previewHidden then stops onDraw from
                                // showing it a second time.
                                this.currentStroke.draw(this.canvas);
                                invalidate();
                                this.previewHidden = true;
                                break;
                            case 2:
                                if (event.getPointerCount() > 1)
                                {
                                    this.previewHidden = true;
                                    invalidate();
                                    flag = false;
                                    break;
                                }
                                this.currentStroke.moveTo(x1, y1);
                                // Only the eraser paints into the layer while moving; other tools
                                // just refresh the on-screen preview.
                                if (this.toolMode == PenType.ERASER)
                                {
                                    this.currentStroke.draw(this.canvas);
                                }
                                invalidate();
                                break;
                            default:
                                break;
                        }
                    }
                    else
                    {
                        // A rejected event is reported unhandled; if it was ACTION_DOWN, the
                        // framework sends no further events of that gesture.
                        flag = false;
                    }
            }
        }
        return flag;
    }

    /**
     * The current gesture's stroke. It is kept after ACTION_UP, so onDraw's eraser check still
     * sees it until the next touch-down replaces it.
     */
    private Stroke currentStroke = null;
    private boolean sizeInitialized;
    /**
     * True when onDraw must not show the live stroke: after a lift and during multi-touch.
     */
    private boolean previewHidden;
    /**
     * Set by a second finger and cleared only at the next ACTION_DOWN, so the whole gesture is
     * dropped.
     */
    private boolean multiTouch;
}
