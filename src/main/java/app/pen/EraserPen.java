/*
 * Eraser stroke that builds its path the same way as the base pens, with the same 4 px threshold
 * and midpoint curves, but draws the path itself instead of through a renderer. Its Paint uses
 * DST_OUT, so drawing removes existing pixels under the stroke instead of adding colour. The path
 * is reset on each startPath and drawn whole on each draw.
 */
package app.pen;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import drawing.PenStroke;

public class EraserPen implements PenStroke {

    private float lastX = 0;
    private float lastY = 0;
    private Path path = new Path();
    private Paint paint = new Paint();
    private boolean drawn = false;
    private int strokeWidth = 0;

    public EraserPen(int strokeWidth) {
        super();
        // Width is set here because initPaint leaves it alone.
        paint.setStrokeWidth(strokeWidth);
        this.strokeWidth = strokeWidth;
        initPaint();
    }

    /** 采用控制点的方法生成圆滑的path */
    private void curveTo(float x, float y) {
        path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
    }

    /** 检测是否符合绘制要求 */
    private boolean isFarEnough(float x, float y) {
        float dx = Math.abs(x - lastX);
        float dy = Math.abs(y - lastY);
        if (dx >= 4 || dy >= 4)
            return true;
        return false;
    }

    /** 初始化画笔属性 */
    private void initPaint() {
        // Under DST_OUT only the source alpha matters: the destination keeps (1 - source alpha) of
        // itself, so opaque black clears it fully.
        paint.setColor(Color.BLACK);
        paint.setDither(true);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        // 设置位图/线条相互结合的样式为由round处
        paint.setStrokeJoin(Paint.Join.ROUND);
        // 设置线条的样式
        paint.setStrokeCap(Paint.Cap.SQUARE);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));// 设置橡皮擦模式
    }

    /** 记录轨迹 */
    @Override
    public void addPoint(float x, float y) {
        // Points under 4 px from the last one on both axes are skipped and leave drawn false.
        if (isFarEnough(x, y)) {
            curveTo(x, y);
            lastX = x;
            lastY = y;
            drawn = true;
        }
    }

    @Override
    public boolean isDrawn() {
        return drawn;
    }

    /** 绘制 */
    @Override
    public void draw(Canvas canvas) {
        if (canvas == null)
            return;
        canvas.drawPath(path, paint);
    }

    /** 开始绘制 */
    @Override
    public void startPath(float x, float y) {
        path.reset();
        path.moveTo(x, y);
        lastX = x;
        lastY = y;
    }

    /** 继续绘制 */
    @Override
    public void extendPath(float x, float y) {
        // The straight segment leaves lastX/lastY unchanged.
        path.lineTo(x, y);
    }

    @Override
    public String toString() {
        return "eraser：" +
                " size is" + strokeWidth;
    }
}
