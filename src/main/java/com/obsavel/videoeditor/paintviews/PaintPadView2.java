package com.obsavel.videoeditor.paintviews;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

/**
 * The drawing pad of the draw-sticker screen: a pen (painter 1) and an eraser (painter 2) with
 * their own sizes, and undo and redo of whole strokes.
 */
public class PaintPadView2 extends PaintPadView {
    public static final int PAINTER_PEN = 1;
    public static final int PAINTER_ERASER = 2;

    private final List<Stroke> undone = new ArrayList<>();
    private int currentPainter = PAINTER_PEN;
    private float eraserSize = 30f;

    public PaintPadView2(Context context, int width, int height) {
        super(context, width, height);
    }

    public void setCurrentPainterType(int type) {
        this.currentPainter = type;
    }

    public int getCurrentPainter() {
        return currentPainter;
    }

    public void setPenSize(int size) {
        this.penSize = size;
    }

    public void setEraserSize(int size) {
        this.eraserSize = size;
    }

    public void setPenColor(int color) {
        this.penColor = color;
    }

    public int getPenColor() {
        return penColor;
    }

    /** The picture is drawn at the pad's size whatever its own size. */
    public void setBackgroundBitmap(Bitmap bitmap, int width, int height) {
        setBackgroundBitmap(bitmap);
    }

    public boolean canUndo() {
        return !strokes.isEmpty();
    }

    public boolean canRedo() {
        return !undone.isEmpty();
    }

    /** Takes the last stroke away; redo brings it back. */
    public void undo() {
        if (!strokes.isEmpty()) {
            undone.add(strokes.remove(strokes.size() - 1));
            invalidate();
        }
    }

    public void redo() {
        if (!undone.isEmpty()) {
            strokes.add(undone.remove(undone.size() - 1));
            invalidate();
        }
    }

    @Override
    protected Paint newStrokePaint() {
        return currentPainter == PAINTER_ERASER ? eraserPaint(eraserSize) : super.newStrokePaint();
    }

    @Override
    protected void onStrokeAdded() {
        // A new stroke ends the redo history.
        undone.clear();
    }

    @Override
    protected void onHistoryCleared() {
        undone.clear();
    }
}
