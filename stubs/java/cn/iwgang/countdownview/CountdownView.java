// Stand-in for cn.iwgang CountdownView (not served): a view that shows the time left as HH:MM:SS, ticks each second and stops at zero.
package cn.iwgang.countdownview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import java.util.Locale;

public class CountdownView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private long endAt;
    private boolean running;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            invalidate();
            long left = remaining();
            if (left > 0) {
                // Next tick on the next whole second of the time left.
                long delay = left % 1000;
                postDelayed(this, delay == 0 ? 1000 : delay);
            } else {
                running = false;
            }
        }
    };

    public CountdownView(Context context) {
        this(context, null);
    }

    /**
     * The stub ignores the attributes given in the layout and always draws 14 sp black text in
     * HH:MM:SS. The library's view reads its styling attributes from the layout.
     */
    public CountdownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.BLACK);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
                context.getResources().getDisplayMetrics()));
    }

    /** Starts counting down from the given number of milliseconds. */
    public void start(long millis) {
        removeCallbacks(tick);
        endAt = SystemClock.elapsedRealtime() + Math.max(0, millis);
        running = true;
        requestLayout();
        if (isAttachedToWindow()) {
            post(tick);
        }
    }

    private long remaining() {
        return Math.max(0, endAt - SystemClock.elapsedRealtime());
    }

    private String text() {
        long seconds = (remaining() + 999) / 1000;
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Paint.FontMetrics metrics = paint.getFontMetrics();
        int width = (int) Math.ceil(paint.measureText(text())) + getPaddingLeft() + getPaddingRight();
        int height = (int) Math.ceil(metrics.descent - metrics.ascent) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        String text = text();
        Paint.FontMetrics metrics = paint.getFontMetrics();
        float x = (getWidth() - paint.measureText(text)) / 2f;
        float y = (getHeight() - (metrics.descent + metrics.ascent)) / 2f;
        canvas.drawText(text, x, y, paint);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (running) {
            removeCallbacks(tick);
            post(tick);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(tick);
        super.onDetachedFromWindow();
    }
}
