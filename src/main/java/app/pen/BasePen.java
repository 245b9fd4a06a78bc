/*
 * Shared base for freehand pens. startPath resets the Path at the touch-down point, addPoint
 * appends smoothed quadratic segments once the finger has moved far enough, and draw hands the
 * Paint to a StrokeRenderer that is built around this pen by default. The pen owns its Path, Paint
 * and TouchPoint and reuses them across strokes. Subclasses adjust the Paint after the base
 * constructor has set it up.
 */
package app.pen;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import drawing.PathProvider;
import drawing.PenStroke;
import drawing.StrokeRenderer;
import drawshape.DefaultStrokeRenderer;

public abstract class BasePen implements PenStroke, PathProvider {

    private Path path;
    protected int size;
    protected Paint.Style style;
    private float lastX = 0;
    private float lastY = 0;
    protected Paint paint = null;
    private boolean drawn = false;
    /**
     * Holds the stroke's start in x/y and, after each draw, the latest accepted point in
     * lastX/lastY for the renderer.
     */
    protected TouchPoint touchPoint = null;
    protected StrokeRenderer renderer = null;

    protected BasePen(int size,int color,Paint.Style style) {
        path = null;
        // initPaint runs before touchPoint and path are created, so an override must not use them.
        initPaint(size,color,style);
        touchPoint = new TouchPoint();
        renderer = new DefaultStrokeRenderer(this);
        path = new Path();
    }

    /** 采用控制点的方法生成圆滑的path */
    private void curveTo(float x, float y) {
        // Uses the previous point as control and the midpoint as end; e.g. last (0,0) and new
        // (10,4) curve to (5,2), leaving the rest for the next call.
        path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
    }

    /** 检测是否符合绘制要求 */
    private boolean isFarEnough(float x, float y) {
        float dx = Math.abs(x - lastX);
        float dy = Math.abs(y - lastY);
        // Moves under 4 px on both axes are dropped, so jitter adds no segments.
        if (dx >= 4 || dy >= 4)
            return true;
        return false;
    }

    /** 设置上一点 */
    private void setTouchPoint(float x, float y) {
        touchPoint.x = x;
        touchPoint.y = y;
    }

    /** 记录上一点，以生成path */
    private void setLastPoint(float x, float y) {
        lastX = x;
        lastY = y;
    }

    /** 记录轨迹 */
    @Override
    public void addPoint(float x, float y) {
        if (isFarEnough(x, y)) {
            curveTo(x, y);
            setLastPoint(x, y);
            // A tap without enough movement leaves drawn false.
            drawn = true;
        }
    }

    @Override
    public TouchPoint getTouchPoint() {
        return touchPoint;
    }

    @Override
    public boolean isDrawn() {
        return drawn;
    }

    /** 设置形状 */
    @Override
    public void setRenderer(StrokeRenderer renderer) {
        this.renderer = renderer;
    }

    /** 绘制 */
    @Override
    public void draw(Canvas canvas) {
        if (canvas == null)
            return;
        touchPoint.lastX = lastX;
        touchPoint.lastY = lastY;
        renderer.render(canvas,paint);
    }

    /** 开始绘制 */
    @Override
    public void startPath(float x, float y) {
        setTouchPoint(x, y);
        path.reset();
        path.moveTo(x, y);
        setLastPoint(x, y);
    }

    /** 继续绘制 */
    @Override
    public void extendPath(float x, float y) {
        // Adds a straight segment without moving the last point, so the next curve still takes its
        // control from the earlier point.
        path.lineTo(x, y);
    }

    /** 获得路径 */
    @Override
    public Path getPath() {
        return path;
    }

    /** 初始化画笔属性 */
    protected void initPaint(int size, int color, Paint.Style style) {
        paint = new Paint();
        paint.setStrokeWidth(size);
        paint.setColor(color);
        this.size = size;
        this.style = style;
        paint.setDither(true);
        paint.setAntiAlias(true);
        paint.setStyle(style);
        // 设置位图/线条相互结合的样式为由round处
        paint.setStrokeJoin(Paint.Join.ROUND);
        // 设置线条的样式
        paint.setStrokeCap(Paint.Cap.ROUND);
    }
}
