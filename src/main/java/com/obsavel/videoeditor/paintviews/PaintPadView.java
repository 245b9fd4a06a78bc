package com.obsavel.videoeditor.paintviews;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import callback.PaintCallback;

/**
 * A drawing pad of a fixed size: a background colour, an optional background picture and the
 * finger strokes drawn over them. getSnapShoot gives the whole picture.
 */
public class PaintPadView extends View {

    /** One finger stroke with the paint it was drawn with. */
    protected static class Stroke {
        final Path path;
        final Paint paint;

        Stroke(Path path, Paint paint) {
            this.path = path;
            this.paint = paint;
        }
    }

    protected final int padWidth;
    protected final int padHeight;
    protected final List<Stroke> strokes = new ArrayList<>();
    protected int penColor = Color.RED;
    protected float penSize = 12f;
    private int backGroundColor = Color.WHITE;
    private Bitmap backgroundBitmap;
    private Path currentPath;
    private float lastX;
    private float lastY;
    private PaintCallback callBack;

    public PaintPadView(Context context, int width, int height) {
        super(context);
        this.padWidth = width;
        this.padHeight = height;
    }

    public void setCallBack(PaintCallback callBack) {
        this.callBack = callBack;
    }

    public void setBackGroundColor(int color) {
        this.backGroundColor = color;
        invalidate();
    }

    public int getBackGroundColor() {
        return backGroundColor;
    }

    /** A picture drawn over the background colour, stretched to the pad. */
    public void setBackgroundBitmap(Bitmap bitmap) {
        this.backgroundBitmap = bitmap;
        invalidate();
    }

    /** Removes every stroke; with clearHistory the strokes kept for redo go too. */
    public void clear(boolean clearHistory) {
        strokes.clear();
        if (clearHistory) {
            onHistoryCleared();
        }
        invalidate();
    }

    /** Back to a new pad: no picture, the default pen. */
    public void reset() {
        backgroundBitmap = null;
        penColor = Color.RED;
        penSize = 12f;
        currentPath = null;
        invalidate();
    }

    /** The picture as it shows now, at the pad's size. */
    public Bitmap getSnapShoot() {
        Bitmap snapshot = Bitmap.createBitmap(Math.max(1, padWidth), Math.max(1, padHeight), Bitmap.Config.ARGB_8888);
        drawPicture(new Canvas(snapshot));
        return snapshot;
    }

    /** Forgets the strokes kept for redo; the plain pad keeps none, so the strokes just go. */
    protected void onHistoryCleared() {
        strokes.clear();
    }

    /** The paint of a new stroke. */
    protected Paint newStrokePaint() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(penColor);
        paint.setStrokeWidth(penSize);
        return paint;
    }

    /** A stroke was finished and added; the plain pad asks for a redraw. */
    protected void onStrokeAdded() {
        invalidate();
    }

    private void drawPicture(Canvas canvas) {
        canvas.drawColor(backGroundColor);
        if (backgroundBitmap != null && !backgroundBitmap.isRecycled()) {
            canvas.drawBitmap(backgroundBitmap, null, new Rect(0, 0, padWidth, padHeight), null);
        }
        // Strokes go on their own layer so an eraser stroke clears strokes and not the background.
        int layer = canvas.saveLayer(0, 0, padWidth, padHeight, null);
        for (Stroke stroke : strokes) {
            canvas.drawPath(stroke.path, stroke.paint);
        }
        canvas.restoreToCount(layer);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(padWidth, padHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawPicture(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                currentPath = new Path();
                currentPath.moveTo(x, y);
                strokes.add(new Stroke(currentPath, newStrokePaint()));
                lastX = x;
                lastY = y;
                if (callBack != null) {
                    callBack.onPaintStart();
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (currentPath != null) {
                    currentPath.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
                    lastX = x;
                    lastY = y;
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (currentPath != null) {
                    currentPath.lineTo(x, y);
                    currentPath = null;
                    onStrokeAdded();
                    if (callBack != null) {
                        callBack.onPaintEnd();
                    }
                    invalidate();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /** A paint that clears what it is drawn over. */
    protected static Paint eraserPaint(float size) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(size);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        return paint;
    }
}
