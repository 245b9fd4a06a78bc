/*
 * Clips the image drawing to a path rebuilt on every draw from the current size and the shape
 * fields. It then strokes the same outline, inset by half the border width, so that the whole
 * border lies inside the view.
 */
package shape;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image view drawn inside a shape: a circle (shape 1) or a rectangle with rounded corners
 * (shape 2, each corner its own radius), with an optional border of borderColor and borderWidth.
 * Subclasses fill the fields from their attributes.
 */
public class ShapeImageView extends AppCompatImageView {

    public static final int SHAPE_CIRCLE = 1;
    public static final int SHAPE_ROUNDED = 2;

    protected int shape = SHAPE_CIRCLE;
    protected int borderColor;
    protected int borderWidth;
    protected int radius;
    protected int cornerTopLeft;
    protected int cornerTopRight;
    protected int cornerBottomRight;
    protected int cornerBottomLeft;
    protected boolean borderEnabled = true;

    private final Path clipPath = new Path();
    private final RectF bounds = new RectF();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ShapeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        borderPaint.setStyle(Paint.Style.STROKE);
    }

    /**
     * The inset shrinks the bounds on every side. A circle uses the smaller side: a 200x100 view
     * with inset 0 gives radius 50 centred at (100, 50). Any shape other than 1 is a rounded
     * rectangle, whose radii go as x,y pairs for top-left, top-right, bottom-right and
     * bottom-left.
     */
    private void buildPath(float inset) {
        clipPath.reset();
        bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        if (shape == SHAPE_CIRCLE) {
            float r = Math.min(bounds.width(), bounds.height()) / 2f;
            clipPath.addCircle(bounds.centerX(), bounds.centerY(), r, Path.Direction.CW);
        } else {
            float[] radii = {cornerTopLeft, cornerTopLeft, cornerTopRight, cornerTopRight,
                    cornerBottomRight, cornerBottomRight, cornerBottomLeft, cornerBottomLeft};
            clipPath.addRoundRect(bounds, radii, Path.Direction.CW);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With a zero size there is nothing to clip to, so the view is drawn as usual.
        if (getWidth() == 0 || getHeight() == 0) {
            super.onDraw(canvas);
            return;
        }
        buildPath(0);
        int save = canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
        if (borderEnabled && borderWidth > 0) {
            borderPaint.setColor(borderColor);
            borderPaint.setStrokeWidth(borderWidth);
            // A stroke is centred on its path, so borderWidth 4 insets the path by 2 and the
            // stroke covers the outer 4 pixels.
            buildPath(borderWidth / 2f);
            canvas.drawPath(clipPath, borderPaint);
        }
    }
}
