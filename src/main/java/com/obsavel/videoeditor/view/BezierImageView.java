/*
 * An ImageView that moves itself along a quadratic Bézier curve from a start point to an end
 * point, repeating until cancelled. Callers set both points and then call startBezierAnimation.
 * The control point lies midway between the points and 100 dp higher, so the path arcs upward. On
 * each frame the evaluator computes a point and onAnimationUpdate places the view there. The
 * animator is cancelled on detach and started again on reattach. The background drawable comes
 * from the first styled attribute.
 */
package com.obsavel.videoeditor.view;

import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;

import com.obsavel.videoeditor.tool.DensityUtil;

import styleable.StoryBoardStyleable;

/*
 * 类的介绍：贝塞尔动画曲线类
 */
public class BezierImageView extends ImageView implements ValueAnimator.AnimatorUpdateListener {
    /**
     * Drawable at index 0 of the BezierImageView styled attributes; it can be null when the
     * attribute is absent.
     */
    private final Drawable background;
    protected Context context;
    protected Paint paint;

    protected Point endPoint;
    protected Point startPoint;

    private ValueAnimator bezierAnimator;

    public BezierImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    //  属性动画
    public void startBezierAnimation(int duration) {
        // If either point is missing the call does nothing, and any previous animator is left as
        // it is.
        if (startPoint != null && endPoint != null) {
            int x = (startPoint.x + endPoint.x) / 2;
            // Example: start (0,500) and end (400,500) at a density of 2 give the control point
            // (200, 500 - 200) = (200,300).
            int y = (startPoint.y + endPoint.y) / 2 - DensityUtil.dip2px(context, 100.0F);
            Point controlPoint = new Point(x, y);
            // The previous animator is cancelled so that two animators cannot both set the view's
            // position.
            if (bezierAnimator != null) {
                bezierAnimator.cancel();
            }
            ValueAnimator valueAnimator = ValueAnimator.ofObject(
                new BezierEvaluator(controlPoint), startPoint, endPoint);
            valueAnimator.addUpdateListener(this);
            valueAnimator.setDuration(duration);
            valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            // -1 is ValueAnimator.INFINITE; with RESTART each cycle jumps back to the start point.
            valueAnimator.setRepeatCount(-1);
            valueAnimator.setRepeatMode(ValueAnimator.RESTART);
            valueAnimator.start();
            bezierAnimator = valueAnimator;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // After a cancel on detach isStarted is false, so reattaching starts the curve again from
        // its beginning.
        if (bezierAnimator != null && !bezierAnimator.isStarted()) {
            bezierAnimator.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (bezierAnimator != null) {
            bezierAnimator.cancel();
        }
        super.onDetachedFromWindow();
    }

    /**
     * 更新点
     */
    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        Point point = (Point) animation.getAnimatedValue();
        // setX/setY set the view's left and top, so the curve points place the view's top-left
        // corner, not its centre.
        setX(point.x);
        setY(point.y);
        invalidate();
    }

    /**
     * 设置终点位置
     */
    public void setEndPosition(Point point) {
        endPoint = point;
    }

    /**
     * 设置起点位置
     */
    public void setStartPosition(Point point) {
        // The caller's Point is modified in place, moving it up 10 px, and that same object is
        // stored.
        point.y -= 10;
        startPoint = point;
    }

    public class BezierEvaluator implements TypeEvaluator<Point> {

        private Point controlPoint;

        public BezierEvaluator(Point controlPoint) {
            this.controlPoint = controlPoint;
        }

        @Override
        public Point evaluate(float t, Point startValue, Point endValue) {
            // B(t) = (1-t)²·start + 2t(1-t)·control + t²·end. For x values 0, 200 and 400 at
            // t=0.5: 0 + 100 + 100 = 200, and the cast truncates.
            int x = (int) ((1 - t) * (1 - t) * startValue.x + 2 * t * (1 - t) * controlPoint.x + t * t * endValue.x);
            int y = (int) ((1 - t) * (1 - t) * startValue.y + 2 * t * (1 - t) * controlPoint.y + t * t * endValue.y);
            return new Point(x, y);
        }
    }

    public BezierImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        paint = new Paint();
        paint.setColor(Color.RED);
        paint.setAntiAlias(true);
        TypedArray a = context.obtainStyledAttributes(attrs, StoryBoardStyleable.BezierImageView, defStyleAttr, 0);
        background = a.getDrawable(0);
        a.recycle();
        // setBackground exists from API 16; older versions use the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            setBackground(background);
        } else {
            setBackgroundDrawable(background);
        }
    }
}
