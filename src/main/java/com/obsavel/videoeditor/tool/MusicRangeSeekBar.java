package com.obsavel.videoeditor.tool;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.dravelor.recorder.editor.R;

import java.math.BigDecimal;

import styleable.StoryBoardStyleable;

/**
 * Widget that lets users select a minimum and maximum value on a given numerical range. The range value types can be one of Long, Double, Integer, Float, Short, Byte or BigDecimal.<br/ >
 * <br/ >
 * Show two thumbs, and allows choosing a range between them.
 *
 * @param <T> The Number type of the range to be created
 */
public class MusicRangeSeekBar<T extends Number> extends ImageView {

    private final Paint paint = new Paint();
    private final Bitmap thumbBitmap;
    private final Bitmap thumbPressedBitmap;
    private final Bitmap axisBitmap;

    private final float thumbWidth;
    private final float thumbHalfWidth;
    private final float thumbHalfHeight;
    private final float thumbInset;
    private final float thumbPadding;

    /**
     * The absolute range is fixed at construction and always holds Float values here, so
     * numberType is always FLOAT. The selection is kept as normalized 0..1 values with min <= max.
     */
    private final T absoluteMinValue, absoluteMaxValue;
    private final NumberType numberType;
    private final double absoluteMinValuePrim, absoluteMaxValuePrim;
    private double normalizedMinValue = 0d;
    private double normalizedMaxValue = 1d;
    private Thumb pressedThumb = null;
    private int activeThumbIndex = -1;

    private OnRangeSeekBarChangeListener<T> listener;

    private float progress = 0;
    private RectF progressBar = new RectF();
    private float progressHalfWidth = 3;
    public MusicRangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs == null) {
            absoluteMinValue = (T) new Float(0);
            absoluteMaxValue = (T) new Float(100);
            // The primitive bounds are assigned before the selected values because
            // valueToNormalized reads them.
            absoluteMinValuePrim = absoluteMinValue.doubleValue();
            absoluteMaxValuePrim = absoluteMaxValue.doubleValue();
            numberType = NumberType.fromNumber(absoluteMinValue);
            // Min is set while max is still 1, so it is only clamped to 0..1. Max is then clamped
            // to be no lower than min.
            setSelectedMinValue((T) new Float(0));
            setSelectedMaxValue((T) new Float(100));
        } else {
            // Style indexes: 0 absolute max, 1 absolute min, 2 selected max, 3 selected min.
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, StoryBoardStyleable.musicRangeSeekBar, 0, 0);
            Float min = typedArray.getFloat(1, 0.0f);
            absoluteMinValue = (T) new Float(min);

            Float max = typedArray.getFloat(0, 100.0f);
            absoluteMaxValue = (T) new Float(max);

            absoluteMinValuePrim = absoluteMinValue.doubleValue();
            absoluteMaxValuePrim = absoluteMaxValue.doubleValue();
            numberType = NumberType.fromNumber(absoluteMinValue);

            setSelectedMinValue((T) new Float(typedArray.getFloat(3, 0.0f)));
            setSelectedMaxValue((T) new Float(typedArray.getFloat(2, 100.0f)));
            typedArray.recycle();
        }
        thumbBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_mulitermusic_chooseright);
        thumbPressedBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_mulitermusic_chooseright);
        axisBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.btn_conf_music_axis);
        thumbWidth = thumbBitmap.getWidth();
        // Hit radius and draw offset both use 45% of the bitmap size. For a 40 px wide thumb,
        // thumbHalfWidth is 18 and thumbPadding 23, so the track runs from 23 to viewWidth - 23.
        thumbHalfWidth = 0.45f * thumbWidth;
        thumbHalfHeight = 0.45f * thumbBitmap.getHeight();
        thumbInset = 0.35f * thumbHalfHeight;
        thumbPadding = thumbHalfWidth + 5;
        initDensity(context);
    }

    /**
     * Reads the screen density used to scale the progress indicator.
     *
     * @param context
     */
    private void initDensity(Context context) {
        Resources resources = context.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        density = dm.density;
    }

    /**
     * @param screenCoord The x-coordinate in screen space where to draw the image.
     * @param pressed     Is the thumb currently in "pressed" state?
     * @param canvas      The canvas to draw upon.
     */
    private void drawThumb(float screenCoord, boolean pressed, Canvas canvas) {

        if (pressed) {
            // The bitmap is centred horizontally on screenCoord and vertically on the view's
            // middle.
            canvas.drawBitmap(thumbPressedBitmap, screenCoord - thumbHalfWidth, viewHeight * 0.5f - thumbHalfHeight, paint);
        } else {
            canvas.drawBitmap(thumbBitmap, screenCoord - thumbHalfWidth, viewHeight * 0.5f - thumbHalfHeight, paint);
        }
    }

    /**
     * Decides which (if any) thumb is touched by the given x-coordinate.
     *
     * @param touchX The x-coordinate of a touch event in screen space.
     * @return The pressed thumb or null if none has been touched.
     */
    private Thumb getPressedThumb(float touchX) {

        boolean minThumbPressed = isThumbNear(touchX, normalizedMinValue);
        boolean maxThumbPressed = isThumbNear(touchX, normalizedMaxValue);
        if (minThumbPressed && maxThumbPressed) {

            // both thumbs lie on top of each other: pick one by the touch position
            return (touchX / getWidth()) > 0.5f ? Thumb.MIN : Thumb.MAX;
        } else if (minThumbPressed) {
            return Thumb.MIN;
        } else if (maxThumbPressed) {
            return Thumb.MAX;
        }
        return null; // neither thumb selected
    }

    /**
     * Decides if given x-coordinate in screen space needs to be interpreted as "within" the normalized thumb x-coordinate.
     *
     * @param touchX           The x-coordinate in screen space to check.
     * @param normalizedThumbX The normalized x-coordinate of the thumb to check.
     * @return true if x-coordinate is in thumb range, false otherwise.
     */
    private boolean isThumbNear(float touchX, double normalizedThumbX) {
        // A touch counts when it is within thumbHalfWidth of the thumb centre. When the thumbs are
        // closer than twice that, both match.
        return Math.abs(touchX - normalizedToScreen(normalizedThumbX)) <= thumbHalfWidth;
    }

    /**
     * Converts the given Number value to a normalized double.
     *
     * @param value The Number value to normalize.
     * @return The normalized double.
     */
    public double valueToNormalized(T value) {
        if (0 == absoluteMaxValuePrim - absoluteMinValuePrim) {
            // prevent division by zero, simply return 0.
            return 0d;
        }
        // The result is not clamped: over 0..100, 25 gives 0.25 and 150 gives 1.5. The setters
        // clamp afterwards.
        return (value.doubleValue() - absoluteMinValuePrim) / (absoluteMaxValuePrim - absoluteMinValuePrim);
    }

    private int viewWidth, viewHeight;
    private float maxThumbX = 0;
    private float minThumbX = 0;

    private RectF noProgressBar = new RectF();
    private float density = 1;

    /**
     * The view size is captured on the first draw.
     *
     * @param canvas The canvas to draw upon.
     */
    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        // The size is captured only once, while viewWidth is still 0. Before the first draw,
        // normalizedToScreen works with width 0 and screenToNormalized returns 0.
        if (viewWidth == 0) {
            viewWidth = getWidth();
            viewHeight = getHeight();

            noProgressBar = new RectF(thumbPadding, (viewHeight - thumbInset) * 0.60f, viewWidth - thumbPadding, (viewHeight + thumbInset) * 0.46f);
            progressBar = new RectF(thumbPadding, (viewHeight - thumbInset) * 0.60f, 0 - progressHalfWidth * density + progressHalfWidth * density, (viewHeight + thumbInset) * 0.46f);
        }

        // noProgressBar is reused. It is first reset to the full track for the background, then
        // narrowed to the selected part between the thumbs.
        noProgressBar.left = thumbPadding;
        noProgressBar.right = viewWidth - thumbPadding;

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(getResources().getColor(R.color.seekbar_noprogress_bg));
        canvas.drawRect(noProgressBar, paint);

        minThumbX = normalizedToScreen(normalizedMinValue);
        maxThumbX = normalizedToScreen(normalizedMaxValue);

        noProgressBar.left = minThumbX;
        noProgressBar.right = maxThumbX;
        paint.setColor(getResources().getColor(R.color.seekbar_progress_bg));
        canvas.drawRect(noProgressBar, paint);

        // progress is a fraction of the selected span. With thumbs at 100 and 500, progress 0.5
        // and density 2, the indicator spans 294 to 300. A value of 0 hides it.
        if (progress > 0) {
            float drawLeft = minThumbX + (maxThumbX - minThumbX) * progress - progressHalfWidth * density;
            progressBar.left = drawLeft;
            progressBar.right = drawLeft + progressHalfWidth * density;
            canvas.drawBitmap(axisBitmap, null, progressBar, null);
        }

        // Thumbs are drawn last so they cover both bars.
        drawThumb(minThumbX, Thumb.MIN.equals(pressedThumb), canvas);
        drawThumb(maxThumbX, Thumb.MAX.equals(pressedThumb), canvas);
    }

    /**
     * Saves the normalized min and max values.
     */
    @Override
    protected Parcelable onSaveInstanceState() {
        // Only the normalized selection is saved; the absolute range is rebuilt from attributes on
        // recreation.
        final Bundle bundle = new Bundle();
        bundle.putParcelable("SUPER", super.onSaveInstanceState());
        bundle.putDouble("MIN", normalizedMinValue);
        bundle.putDouble("MAX", normalizedMaxValue);
        return bundle;
    }

    /**
     * Restores the normalized min and max values.
     */
    @Override
    protected void onRestoreInstanceState(Parcelable parcel) {
        // The cast relies on the state having come from onSaveInstanceState above.
        final Bundle bundle = (Bundle) parcel;
        super.onRestoreInstanceState(bundle.getParcelable("SUPER"));
        normalizedMinValue = bundle.getDouble("MIN");
        normalizedMaxValue = bundle.getDouble("MAX");
    }

    /**
     * Handles thumb selection and movement. Notifies listener callback on certain events.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The parent is kept from intercepting so drags reach the bar. The listener is
                // notified on every down, with index -1 when no thumb was hit.
                getParent().requestDisallowInterceptTouchEvent(true);
                pressedThumb = getPressedThumb(event.getX());
                activeThumbIndex = -1;
                if (pressedThumb != null) {
                    // Grabbing a thumb clears the progress indicator.
                    progress = 0;
                    if (Thumb.MIN.equals(pressedThumb)) {
                        activeThumbIndex = 0;
                    } else if (Thumb.MAX.equals(pressedThumb)) {
                        activeThumbIndex = 1;
                    }
                }

                if (listener != null) {
                    listener.onRangeChanged(MusicRangeSeekBar.this, activeThumbIndex, getSelectedMinValue(), getSelectedMaxValue(), event.getAction());
                }
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                // Moves are ignored unless the down landed on a thumb; the setters redraw.
                if (pressedThumb != null) {
                    if (activeThumbIndex == 0) {
                        setNormalizedMinValue(screenToNormalized(event.getX()));
                    } else if (activeThumbIndex == 1) {
                        setNormalizedMaxValue(screenToNormalized(event.getX()));
                    }
                    if (listener != null) {
                        listener.onRangeChanged(MusicRangeSeekBar.this, activeThumbIndex, getSelectedMinValue(), getSelectedMaxValue(), event.getAction());
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // activeThumbIndex is kept so the up/cancel callback reports which thumb was
                // released. The next down resets it.
                pressedThumb = null;
                invalidate();
                if (listener != null) {
                    listener.onRangeChanged(MusicRangeSeekBar.this, activeThumbIndex, getSelectedMinValue(), getSelectedMaxValue(), event.getAction());
                }
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
        }
        return true;
    }

    /**
     * Ensures correct size of the widget.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width falls back to 200 only when unconstrained. Height is the thumb bitmap height,
        // which the spec can shrink but never enlarge.
        int width = 200;
        if (MeasureSpec.UNSPECIFIED != MeasureSpec.getMode(widthMeasureSpec)) {
            width = MeasureSpec.getSize(widthMeasureSpec);
        }
        int height = thumbBitmap.getHeight();
        if (MeasureSpec.UNSPECIFIED != MeasureSpec.getMode(heightMeasureSpec)) {
            height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
        }
        setMeasuredDimension(width, height);
    }

    /**
     * Sets normalized min value to value so that 0 <= value <= normalized max value <= 1. The View will get invalidated when calling this method.
     *
     * @param value The new normalized min value to set.
     */
    public void setNormalizedMinValue(double value) {
        // With max 0.6, a value of 0.8 becomes 0.6 and -0.2 becomes 0.
        normalizedMinValue = Math.max(0d, Math.min(1d, Math.min(value, normalizedMaxValue)));
        invalidate();
    }

    /**
     * Sets normalized max value to value so that 0 <= normalized min value <= value <= 1. The View will get invalidated when calling this method.
     *
     * @param value The new normalized max value to set.
     */
    public void setNormalizedMaxValue(double value) {
        // With min 0.3, a value of 0.1 becomes 0.3 and 1.4 becomes 1.
        normalizedMaxValue = Math.max(0d, Math.min(1d, Math.max(value, normalizedMinValue)));
        invalidate();
    }

    /**
     * Accepts a left thumb listener; it is not used.
     *
     * @param listener the MusicRangeSeekBar.OnLeftRangeSeekBarChangeListener
     */
    public void setOnLeftRangeSeekBarChangeListener(OnLeftRangeSeekBarChangeListener<T> listener) {
    }

    /**
     * Sets setOnRangeSeekBarChangeListener. Will be called when user selects a value.
     *
     * @param listener the MusicRangeSeekBar.OnRangeSeekBarChangeListener to use
     */
    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
        this.listener = listener;
    }

    public void setNotifyWhileDragging(boolean flag) {
    }

    public void setTextTouch(boolean isTouch) {
    }

    /**
     * Converts a normalized value into a Number object in the value space between absolute minimum and maximum.
     *
     * @param normalized
     * @return
     */
    @SuppressWarnings("unchecked")
    public T normalizedToValue(double normalized) {
        // Integer types truncate toward zero: INTEGER over 0..100 maps 0.999 to 99.
        double v = absoluteMinValuePrim + normalized * (absoluteMaxValuePrim - absoluteMinValuePrim);
        return (T) numberType.toNumber(v);
    }

    /**
     * Converts a normalized value to screen space. In others words calculate the absolute x coordinate corresponding to a normalized value.
     *
     * @param normalizedCoord The normalized value to convert.
     * @return The converted value in screen space.
     */
    public float normalizedToScreen(double normalizedCoord) {
        // With viewWidth 500 and thumbPadding 23, 0 maps to 23, 0.5 to 250 and 1 to 477.
        return (float) (thumbPadding + normalizedCoord * (viewWidth - 2 * thumbPadding));
    }

    /**
     * Converts screen space x-coordinates into normalized values.
     *
     * @param screenCoord The x-coordinate in screen space to convert.
     * @return The normalized value.
     */
    public double screenToNormalized(float screenCoord) {
        int width = viewWidth;
        if (width <= 2 * thumbPadding) {
            // prevent division by zero, simply return 0.
            return 0d;
        } else {
            // Inverse of normalizedToScreen, clamped so touches in the padding pin to an end. x
            // 250 on a 500-wide view with padding 23 gives 0.5.
            double result = (screenCoord - thumbPadding) / (width - 2 * thumbPadding);
            return Math.min(1d, Math.max(0d, result));
        }
    }

    /**
     * Sets the new min value for range. The view will be invalidated when calling this method. Also sets {@link #normalizedMinValue} according to given absoluteValue.
     * NOTE: setSelectedMinValue(absoluteMinValue) is equivalent to setNormalizedMinValue(0).
     *
     * @param absoluteValue
     */
    public void setSelectedMinValue(T absoluteValue) {
        // With an empty range, min is pinned to 0 and max to 1 below, selecting the whole bar.
        if (0 == absoluteMaxValuePrim - absoluteMinValuePrim) {
            // prevent division by zero, simply use 0.
            setNormalizedMinValue(0d);
        } else {
            setNormalizedMinValue(valueToNormalized(absoluteValue));
        }
    }

    /**
     * Sets the new max value for range.  The view will be invalidated when calling this method. Also sets {@link #normalizedMaxValue} according to given absoluteValue.
     * @param absoluteValue
     */
    public void setSelectedMaxValue(T absoluteValue) {
        if (0 == absoluteMaxValuePrim - absoluteMinValuePrim) {
            // prevent division by zero, simply use 1.
            setNormalizedMaxValue(1d);
        } else {
            setNormalizedMaxValue(valueToNormalized(absoluteValue));
        }
    }

    public T getAbsoluteMaxValue() {
        return absoluteMaxValue;
    }

    public T getAbsoluteMinValue() {
        return absoluteMinValue;
    }

    public T getSelectedMaxValue() {
        return normalizedToValue(normalizedMaxValue);
    }

    public T getSelectedMinValue() {
        return normalizedToValue(normalizedMinValue);
    }

    /**
     * Drawn at minThumbX + span * progress, so 1 sits on the max thumb; 0 or below draws nothing.
     */
    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    public float getProgress() {
        return this.progress;
    }

    /**
     * Callback listener interface to notify about changed range values.
     *
     */
    public interface OnRangeSeekBarChangeListener<T extends Number> {
        public void onRangeChanged(MusicRangeSeekBar<T> bar, int index, T minValue, T maxValue, int action);
    }

    /**
     * Listener type for the left thumb; it declares no callbacks.
     *
     */
    public interface OnLeftRangeSeekBarChangeListener<T extends Number> {

    }

    /**
     * Thumb constants (min and max).
     */
    private static enum Thumb {
        MIN, MAX
    }

    /**
     * Utility enumeration used to convert between Numbers and doubles.
     *
     */
    private static enum NumberType {
        LONG, DOUBLE, INTEGER, FLOAT, SHORT, BYTE, BIG_DECIMAL;

        public static <E extends Number> NumberType fromNumber(E value) throws IllegalArgumentException {
            // Checks run in declaration order. A null value fails every instanceof and then throws
            // NullPointerException at getClass.
            if (value instanceof Long) {
                return LONG;
            }
            if (value instanceof Double) {
                return DOUBLE;
            }
            if (value instanceof Integer) {
                return INTEGER;
            }
            if (value instanceof Float) {
                return FLOAT;
            }
            if (value instanceof Short) {
                return SHORT;
            }
            if (value instanceof Byte) {
                return BYTE;
            }
            if (value instanceof BigDecimal) {
                return BIG_DECIMAL;
            }
            throw new IllegalArgumentException("Number class '" + value.getClass().getName() + "' is not supported");
        }

        /**
         * Narrowing casts truncate, and SHORT and BYTE wrap outside their range. BIG_DECIMAL keeps
         * the exact binary value of the double.
         */
        public Number toNumber(double value) {
            switch (this) {
                case LONG:
                    return new Long((long) value);
                case DOUBLE:
                    return new Double(value);
                case INTEGER:
                    return new Integer((int) value);
                case FLOAT:
                    return new Float(value);
                case SHORT:
                    return new Short((short) value);
                case BYTE:
                    return new Byte((byte) value);
                case BIG_DECIMAL:
                    return new BigDecimal(value);
            }
            // Reached only if a constant has no case above.
            throw new InstantiationError("can't convert " + this + " to a Number object");
        }
    }
}
