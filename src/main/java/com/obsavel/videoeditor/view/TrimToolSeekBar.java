/*
 * Shows a horizontal trim bar for a video: a strip of ten thumbnail frames with two draggable
 * handles marking a start and an end, or, when trimming is off, a position line between them.
 * onWindowFocusChanged fixes the track ends, the frame slot size and the first thumb positions the
 * first time focus arrives while the width is still unknown; setRange can be called earlier and
 * its values are applied then. startLoadingFrames loads one frame into every slot, then starts
 * three threads that share a retriever and a slot counter to put frames from across the clip into
 * the other slots, notifying the supplied Handler as each arrives. Touch handling moves the thumbs
 * or the position and reports fractions of the track to a SeekBarListener.
 */
package com.obsavel.videoeditor.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import com.dravelor.recorder.editor.R;
import com.obsavel.videoeditor.tool.ExecutorFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import app.storage.ScopedMetadataRetriever;

import app.util.ThumbnailCache;

public class TrimToolSeekBar extends View {

    private final Paint paint = new Paint();
    private final Bitmap leftHandle = BitmapFactory.decodeResource(getResources(), R.drawable.btn_timeline_left);
    private final Bitmap leftHandlePressed = BitmapFactory.decodeResource(getResources(), R.drawable.btn_timeline_leftpress);
    private final Bitmap rightHandle = BitmapFactory.decodeResource(getResources(), R.drawable.btn_timeline_right);
    private final Bitmap rightHandlePressed = BitmapFactory.decodeResource(getResources(), R.drawable.btn_timeline_rightpress);
    private final Bitmap axisBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.btn_conf_music_axis);
    private final Bitmap indicatorBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bg_editor_triangle);
    /**
     * Handle sizes come from the left handle bitmap width: handleUnit is that width over 2.679,
     * each drawn handle is handleUnit wide (twice handleHalfWidth), and thumbInset, 0.8 of
     * handleUnit, lies between leftMargin and the track start and is taken twice off viewWidth to
     * get the track length.
     */
    private final float handleUnit = leftHandle.getWidth() / 2.679f;
    private final float handleHalfWidth = handleUnit * 0.5f;
    private final float thumbInset = handleUnit * 0.8f;
    /**
     * x positions of the right and left thumbs in view pixels; touch handling keeps minThumbX at
     * least 0.1 px below maxThumbX and both between trackStartX and trackEndX.
     */
    private float maxThumbX;
    private float minThumbX;
    private int backgroundColor = 0xff000000;
    private int outsideColor = 0xffffffff;
    private float leftMargin = 0;
    private float lastTouchX;
    /**
     * Position as a fraction of the distance from minThumbX to maxThumbX, 0 at the left thumb; any
     * thumb press or drag resets it to 0.
     */
    private float progress = 0;
    private float trackStartX = 0;
    private float trackEndX = 0;

    /**
     * Passed to the listener as index: 0 while the left thumb is held, 1 for the right, -1
     * otherwise.
     */
    private int pressedIndex = -1;

    /**
     * Top of the frame strip, leaving room above it for the position triangle; being static, it
     * holds the value from the latest initView call of any instance.
     */
    private static float trackTop;
    private float trackBottom;
    private ThumbSide pressedThumb = null;

    /**
     * Range last given to setRange, kept so onWindowFocusChanged can place the thumbs once the
     * width is known; all three at zero means no range was set.
     */
    private int startProgress;
    private int endProgress;
    private int maxProgress;

    private float viewWidth;
    private SeekBarListener seekBarListener;
    private DisplayMetrics displayMetrics;
    private RectF indicatorRect = new RectF();
    private RectF triangleRect = new RectF();
    private float indicatorWidth = 3f;
    private float triangleWidth = 8.5f;
    private float triangleHeight = 7f;

    private int borderColor = 0xffffffff;

    private boolean trimming = true;
    private ScopedMetadataRetriever retriever = null;
    private String videoPath = null;
    private int durationSeconds = 0;
    private List<Bitmap> frames = null;
    /**
     * Set by startLoadingFrames; extractFrames and loadFrame use it to pick the time at the middle
     * of a slot.
     */
    private int frameCurrentIndex = 0;
    private Bitmap firstFrame = null;
    private int frameWidth = 0;
    private int frameHeight = 0;
    /**
     * Shared slot counter, advanced only through the synchronized getBitmapIndex so each
     * extraction thread claims a different slot.
     */
    private int bitmapCounter = 0;

    private Handler handler;
    /**
     * Reset before the extraction threads start; together with finishedThreads it lets exactly one
     * thread release the retriever.
     */
    private AtomicBoolean extractionDone;
    private final AtomicInteger finishedThreads = new AtomicInteger();

    public TrimToolSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    // Each call claims the next frame slot and recurses until all ten slots are taken.
    private void extractFrames() {
        // The counter is incremented before it is returned, so the first slot claimed is 1; slot 0
        // keeps the frame loaded by loadFrame.
        int index = getBitmapIndex();
        if (index < 10) {
            try {
                // The time is the middle of the slot: for a 7 s clip the span is 700, so slot 3
                // asks for 3 * 700 + 350 = 2450.
                long msec = (long) (index * (long) frameCurrentIndex + frameCurrentIndex * 0.5);
                Bitmap bitmap = retriever.getFrameAtTime(msec);
                if (bitmap != null) {
                    int w = bitmap.getWidth();
                    int h = bitmap.getHeight();
                    float sw = frameWidth;
                    float sh = frameHeight;
                    // Only a frame larger than the slot in some dimension is scaled and stored.
                    // This thread goes on to the next slot in every case.
                    if (sw < w || sh < h) {
                        float scaleWidth = sw / w;
                        float scaleHeight = sh / h;
                        // Taking the larger ratio makes the scaled frame cover the slot in both
                        // directions; a 1920 by 1080 frame for a 104 by 60 slot gives ratios of
                        // about 0.054 and 0.056, so it scales to about 107 by 60 and the extra
                        // width is cropped evenly from both sides below.
                        float scale = Math.max(scaleHeight, scaleWidth);
                        Matrix matrix = new Matrix();
                        matrix.postScale(scale, scale);
                        Bitmap scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
                        if (!bitmap.isRecycled()) bitmap.recycle();
                        int x = 0, y = 0;
                        // The axis that did not land exactly on the slot size is the one with
                        // excess, so the crop offset is half that excess on that axis.
                        if (scaledBitmap.getWidth() != frameWidth) {
                            x = (scaledBitmap.getWidth() - frameWidth) / 2;
                        } else {
                            y = (scaledBitmap.getHeight() - frameHeight) / 2;
                        }
                        // Crops to exactly the slot size so onDraw can lay frames edge to edge at
                        // frameWidth steps.
                        bitmap = Bitmap.createBitmap(scaledBitmap, x, y, frameWidth, frameHeight);
                        if (!scaledBitmap.isRecycled()) scaledBitmap.recycle();
                        frames.set(index, bitmap);
                        // Each stored frame sends message 10 to the Handler given to
                        // startLoadingFrames; these threads never invalidate the view themselves.
                        handler.sendEmptyMessage(10);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Each call claims one slot, so the recursion ends once the counter passes 9.
            extractFrames();
        } else {
            // The last of the three threads to finish marks extraction finished and releases the
            // shared retriever. The other threads leave the retriever alone.
            if (finishedThreads.incrementAndGet() == 3 && extractionDone.compareAndSet(false, true)) {

                if (retriever != null) {
                    try {
                        retriever.release();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    retriever = null;
                }
            }
        }
    }

    /**
     * Draws the bitmap for the given side and pressed state stretched into a box handleUnit wide
     * centred on xPosition, reaching one pixel above trackTop and below trackBottom.
     */
    private void drawHandle(float xPosition, boolean pressed, Canvas canvas, ThumbSide thumbSide) {
        Bitmap handle = null;
        if (thumbSide == ThumbSide.LEFT) {
            if (pressed) {
                handle = leftHandlePressed;
            } else {
                handle = leftHandle;
            }
        } else {
            if (pressed) {
                handle = rightHandlePressed;
            } else {
                handle = rightHandle;
            }
        }

        Rect src = new Rect(0, 0, handle.getWidth(), handle.getHeight());
        RectF dst = new RectF(xPosition - handleHalfWidth, trackTop + 0f - 1, xPosition + handleHalfWidth, trackBottom + 1);
        canvas.drawBitmap(handle, src, dst, null);
    }

    /**
     * Returns the thumb a touch at x grabs, within a slop of 1.2 handleUnit on each side of a
     * thumb, or null when trimming is off. When both thumbs are in reach the test order decides:
     * with viewWidth 1080 the boundary is 180, and with thumbs at 400 and 410 and slop 12, a touch
     * at 405 selects LEFT while one at 412, no longer below maxThumbX, selects RIGHT.
     */
    private ThumbSide hitTestThumb(float x) {
        final float slop = handleUnit * 1.2f;
        if (!trimming) {
            return null;
        }
        // Between the left edge area and the right thumb the left handle wins, elsewhere the right one.
        if (x > viewWidth / 6 && x < maxThumbX) {
            if (x > minThumbX - slop && x < minThumbX + slop) {
                return ThumbSide.LEFT;
            }
            if (x > maxThumbX - slop && x < maxThumbX + slop) {
                return ThumbSide.RIGHT;
            }
            return null;
        }
        // Requiring x > minThumbX here lets a touch left of the left thumb still fall through to
        // LEFT when both thumbs sit near the left edge.
        if (x > minThumbX && x > maxThumbX - slop && x < maxThumbX + slop) {
            return ThumbSide.RIGHT;
        }
        if (x > minThumbX - slop && x < minThumbX + slop) {
            return ThumbSide.LEFT;
        }
        return null;
    }

    /**
     * Loads the placeholder frame and also creates the shared retriever that the extraction
     * threads later read and release, so it has to run before they start. It tries the retriever
     * at the middle of the first slot, then ThumbnailCache at the slot size, then at 120 by 120.
     */
    private Bitmap loadFrame(int index) {
        float bw = 0;
        float bh = 0;
        Bitmap cropedBitmap = null;
        Bitmap bitmap = null, scaledBitmap = null;
        try {
            retriever = new ScopedMetadataRetriever();
            retriever.setDataSource(videoPath);
            bitmap = retriever.getFrameAtTime((long) (frameCurrentIndex * 0.5));
            if (bitmap == null)
                bitmap = ThumbnailCache.createVideoThumbnail(videoPath, frameWidth, frameHeight);
            if (bitmap == null)
                bitmap = ThumbnailCache.createVideoThumbnail(videoPath, 120, 120);
            if (bitmap != null) {
                bw = bitmap.getWidth();
                bh = bitmap.getHeight();
                // A frame no bigger than the slot is returned unscaled and is drawn at its own
                // size at the slot's top left.
                if (frameWidth >= bw && frameHeight >= bh) {
                    return bitmap;
                } else {
                    float scaleWidth = frameWidth / bw;
                    float scaleHeight = frameHeight / bh;
                    float scale = Math.max(scaleHeight, scaleWidth);
                    Matrix matrix = new Matrix();
                    matrix.postScale(scale, scale);
                    scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, (int) bw, (int) bh, matrix, true);
                    int x = 0, y = 0;
                    if (scaledBitmap.getWidth() != frameWidth) {
                        x = (scaledBitmap.getWidth() - frameWidth) / 2;
                    } else {
                        y = (scaledBitmap.getHeight() - frameHeight) / 2;
                    }
                    cropedBitmap = Bitmap.createBitmap(scaledBitmap, x, y, frameWidth, frameHeight);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // On any failure returns null, which startLoadingFrames then stores in every slot and
            // onDraw skips.
            return null;
        }
        // Reached after cropping or when no bitmap was found; only the crop is kept, so the source
        // and scaled bitmaps are freed here.
        if (bitmap != null && !bitmap.isRecycled()) bitmap.recycle();
        if (scaledBitmap != null && !scaledBitmap.isRecycled()) scaledBitmap.recycle();
        return cropedBitmap;
    }

    private void initView(Context context) {
        displayMetrics = context.getResources().getDisplayMetrics();
        // Leaves triangleHeight plus 2 dp above the strip for the position triangle: at density 3
        // this is 3 * 7 + 6 = 27 px.
        trackTop = displayMetrics.density * triangleHeight + 2 * displayMetrics.density;
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(2 * displayMetrics.density);
        backgroundColor = Color.parseColor("#363636");
        outsideColor = getResources().getColor(R.color.seek_bar_bg_gray_color);
        paint.setColor(outsideColor);

    }

    /**
     * Synchronized so concurrent extraction threads never receive the same slot.
     */
    public synchronized int getBitmapIndex() {
        return ++bitmapCounter;
    }

    /**
     * Maps maxThumbX to a 0..1 fraction of the track. Because trackStartX is leftMargin +
     * thumbInset, a thumb at trackStartX gives 0 and one at trackEndX gives 1; with a 1080 px
     * view, no margin and an inset of 20, a thumb at 800 gives 780 / 1040 = 0.75.
     */
    public float getMaxValue() {
        return (maxThumbX - thumbInset - leftMargin) / (viewWidth - thumbInset * 2.0f);
    }

    /**
     * Same mapping for the left thumb, so a thumb at 280 in that layout gives 260 / 1040 = 0.25.
     */
    public float getMinValue() {
        return (minThumbX - thumbInset - leftMargin) / (viewWidth - thumbInset * 2.0f);
    }

    public float getProgress() {
        return progress;
    }

    /**
     * The placeholder can fill several slots, and the isRecycled check keeps it from being
     * recycled twice.
     */
    public void recycleFrames() {
        if (frames != null) {
            for (int i = 0; i < frames.size(); i++) {
                Bitmap bitmap = frames.get(i);
                if (bitmap != null && !bitmap.isRecycled()) bitmap.recycle();
            }
        }
    }

    /**
     * Sets the thumb positions as fractions of the given length.
     *
     * @param min   start value, 0 places the left thumb at the track start
     * @param max   end value, 0 places the right thumb at the track end
     * @param lenth total length the values relate to
     */
    public void setRange(int min, int max, int lenth) {
        startProgress = min;
        endProgress = max;
        maxProgress = lenth;
        // Before the first layout only the values are stored, and onWindowFocusChanged applies
        // them with the same formula. With the 1040 px track starting at 20, setRange(30, 90, 120)
        // places the thumbs at 20 + 1040 * 0.25 = 280 and 20 + 1040 * 0.75 = 800.
        if (viewWidth != 0) {
            if (min == 0) {
                minThumbX = trackStartX;
            } else {
                minThumbX = trackStartX + (viewWidth - thumbInset * 2.0f) * (min * 1.0f / lenth);
            }
            if (max == 0) {
                maxThumbX = trackEndX;
            } else {
                maxThumbX = trackStartX + (viewWidth - thumbInset * 2.0f) * (max * 1.0f / lenth);
            }
            invalidate();
        }
    }

    /**
     * frameWidth and frameHeight are set by onWindowFocusChanged and loadFrame reads videoPath, so
     * both need to have happened before this call.
     */
    public void startLoadingFrames(int durationSeconds, Handler handler) {
        this.durationSeconds = durationSeconds;
        this.handler = handler;
        int len = 10;
        // This is the span per slot, ten slots across durationSeconds, so 7 s gives 700. The
        // product is long, so it does not overflow for long clips.
        frameCurrentIndex = (int) (durationSeconds * 1000L / len);
        frames = new ArrayList<>();
        ExecutorFactory.createExecutor(1).execute(new Runnable() {
            @Override
            public void run() {
                // Runs on the executor thread; all ten slots get the same placeholder before any
                // extraction thread starts, because extractFrames uses frames.set, which needs the
                // index to exist already.
                firstFrame = loadFrame(0);
                for (int i = 0; i < 10; i++) {
                    frames.add(firstFrame);
                }

                // Reset before the three threads start so the third thread to finish this load is
                // the one that releases the retriever.
                if (extractionDone == null) extractionDone = new AtomicBoolean();
                extractionDone.set(false);
                finishedThreads.set(0);
                new Thread(TrimToolSeekBar.this::extractFrames).start();
                new Thread(TrimToolSeekBar.this::extractFrames).start();
                new Thread(TrimToolSeekBar.this::extractFrames).start();
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Clears and fills with dark gray; nothing else is drawn until onWindowFocusChanged has
        // set viewWidth.
        canvas.drawColor(0, PorterDuff.Mode.CLEAR);
        canvas.drawARGB(255, 31, 31, 31);
        if (viewWidth == 0) {
            return;
        }
        paint.setColor(backgroundColor);
        if (frames != null) {
            for (int i = 0; i < frames.size(); i++) {
                Bitmap bitmap = frames.get(i);
                if (bitmap != null) {
                    // Slot i is drawn at trackStartX + i * frameWidth, so the ten slots span the
                    // track up to the rounding of frameWidth.
                    canvas.drawBitmap(bitmap, trackStartX + frameWidth * i, trackTop + 0f, null);
                }
            }
        }

        paint.setColor(outsideColor);
        float left = minThumbX;
        // right is never left of left, so the two shaded areas outside the selection do not
        // overlap.
        float right = maxThumbX < minThumbX ? minThumbX : maxThumbX;
        // Shades the parts of the strip outside the selected range with outsideColor.
        canvas.drawRect(trackStartX, trackTop + 0, left, trackBottom, paint);
        canvas.drawRect(right, trackTop + 0, trackEndX, trackBottom, paint);

        // The position line and triangle show only when trimming is off and no thumb is held;
        // progress places them between the thumbs, so thumbs at 280 and 800 with progress 0.5 give
        // 540.
        if (pressedThumb == null && !trimming) {
            float progressX = minThumbX + (maxThumbX - minThumbX) * progress;
            indicatorRect.left = progressX;
            indicatorRect.right = progressX + indicatorWidth * displayMetrics.density;
            // The line is skipped once it would reach trackEndX, but the triangle is still drawn.
            if (indicatorRect.right < trackEndX) {
                canvas.drawBitmap(axisBitmap, null, indicatorRect, null);
            }
            triangleRect.left = progressX - triangleWidth * displayMetrics.density / 2f + indicatorWidth * displayMetrics.density / 2f;
            triangleRect.right = progressX + triangleWidth * displayMetrics.density / 2f + indicatorWidth * displayMetrics.density / 2f;
            canvas.drawBitmap(indicatorBitmap, null, triangleRect, null);
        }

        if (trimming) {
            paint.setColor(borderColor);
            // Top and bottom border lines of the selection, two pixels tall around each strip
            // edge.
            canvas.drawRect(left, trackTop + 0 - 0.5f, right, trackTop + 0 + 1.5f, paint);
            canvas.drawRect(left, trackBottom - 0.5f, right, trackBottom + 1.5f, paint);
            // The handle drawn second ends up on top where they overlap: while the left thumb is
            // within the first sixth of the view the right handle is drawn last, elsewhere the
            // left one is.
            if (minThumbX <= viewWidth / 6) {
                if (pressedThumb == ThumbSide.LEFT) {
                    // Each handle is shifted outward by a third of its half width, so it sits just
                    // outside the selected range.
                    drawHandle(minThumbX - handleHalfWidth / 3, true, canvas, ThumbSide.LEFT);
                    drawHandle(maxThumbX + handleHalfWidth / 3, false, canvas, ThumbSide.RIGHT);
                } else if (pressedThumb == ThumbSide.RIGHT) {
                    drawHandle(minThumbX - handleHalfWidth / 3, false, canvas, ThumbSide.LEFT);
                    drawHandle(maxThumbX + handleHalfWidth / 3, true, canvas, ThumbSide.RIGHT);
                } else {
                    drawHandle(minThumbX - handleHalfWidth / 3, false, canvas, ThumbSide.LEFT);
                    drawHandle(maxThumbX + handleHalfWidth / 3, false, canvas, ThumbSide.RIGHT);
                }
            } else {
                if (pressedThumb == ThumbSide.LEFT) {
                    drawHandle(maxThumbX + handleHalfWidth / 3, false, canvas, ThumbSide.RIGHT);
                    drawHandle(minThumbX - handleHalfWidth / 3, true, canvas, ThumbSide.LEFT);
                } else if (pressedThumb == ThumbSide.RIGHT) {
                    drawHandle(maxThumbX + handleHalfWidth / 3, true, canvas, ThumbSide.RIGHT);
                    drawHandle(minThumbX - handleHalfWidth / 3, false, canvas, ThumbSide.LEFT);
                } else {
                    drawHandle(maxThumbX + handleHalfWidth / 3, false, canvas, ThumbSide.RIGHT);
                    drawHandle(minThumbX - handleHalfWidth / 3, false, canvas, ThumbSide.LEFT);
                }
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Expects the Bundle built by onSaveInstanceState; only the thumb pixel positions come
        // back, and onWindowFocusChanged keeps nonzero ones when no range was set.
        Bundle bundle = (Bundle) state;
        super.onRestoreInstanceState(bundle.getParcelable("SUPER"));
        minThumbX = bundle.getFloat("MIN");
        maxThumbX = bundle.getFloat("MAX");
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        // The base class state is nested under "SUPER" so it gets back exactly what it saved.
        bundle.putParcelable("SUPER", super.onSaveInstanceState());
        bundle.putFloat("MIN", minThumbX);
        bundle.putFloat("MAX", maxThumbX);
        return bundle;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Stops a scrolling parent from taking over the gesture; released again on up or
                // cancel.
                getParent().requestDisallowInterceptTouchEvent(true);
                lastTouchX = event.getX();
                pressedThumb = hitTestThumb(event.getX());
                // On press the chosen thumb is pulled back inside the track and kept 0.1 px from
                // the other, and progress resets to the left thumb.
                if (ThumbSide.LEFT == pressedThumb) {
                    progress = 0;
                    pressedIndex = 0;
                    if (minThumbX < trackStartX) {
                        minThumbX = trackStartX;
                    }
                    if (minThumbX >= maxThumbX) {
                        minThumbX = maxThumbX - 0.1f;
                    }
                } else if (ThumbSide.RIGHT == pressedThumb) {
                    progress = 0;
                    pressedIndex = 1;
                    if (maxThumbX > trackEndX) {
                        maxThumbX = trackEndX;
                    }
                    if (maxThumbX <= minThumbX) {
                        maxThumbX = minThumbX + 0.1f;
                    }
                } else {
                    pressedIndex = -1;
                }
                invalidate();
                if (seekBarListener != null) {
                    // The listener hears a range report on every press, including presses that hit
                    // no thumb, which carry index -1.
                    seekBarListener.onRangeChanged(this, getMinValue(), getMaxValue(), pressedIndex, event);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (seekBarListener != null) {
                    // onStopTracking comes before the final range report, which carries index -1.
                    seekBarListener.onStopTracking();
                }
                lastTouchX = 0;
                pressedThumb = null;
                pressedIndex = -1;
                invalidate();
                if (seekBarListener != null) {
                    seekBarListener.onRangeChanged(this, getMinValue(), getMaxValue(), pressedIndex, event);
                }
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
            case MotionEvent.ACTION_MOVE:
                if (pressedThumb != null) {

                    float x = event.getX();
                    float dx = x - lastTouchX;
                    // Moves under 0.1 px are ignored but still advance lastTouchX, so such small
                    // deltas are dropped rather than summed.
                    if (Math.abs(dx) < 0.1f) {
                        lastTouchX = x;
                        break;
                    }

                    progress = 0;
                    if (ThumbSide.LEFT == pressedThumb) {
                        // Thumbs move by the change since the last event rather than jumping to
                        // the finger, so grabbing a thumb off-centre does not make it snap.
                        minThumbX += dx;
                        if (minThumbX < trackStartX) {
                            minThumbX = trackStartX;
                        }
                        if (minThumbX >= maxThumbX) {
                            minThumbX = maxThumbX - 0.1f;
                        }
                    } else if (ThumbSide.RIGHT == pressedThumb) {
                        maxThumbX += dx;
                        if (maxThumbX > trackEndX) {
                            maxThumbX = trackEndX;
                        }
                        if (maxThumbX <= minThumbX) {
                            maxThumbX = minThumbX + 0.1f;
                        }
                    }
                    invalidate();

                    // Set after the move so the next event measures its delta from here, even when
                    // clamping stopped the thumb.
                    lastTouchX = x;
                    if (seekBarListener != null) {
                        seekBarListener.onRangeChanged(this, getMinValue(), getMaxValue(), pressedIndex, event);
                    }
                }
                // With trimming off hitTestThumb returns null, so a drag only scrubs: a touch
                // strictly between the thumbs sets progress to its fraction of the gap, so thumbs
                // at 280 and 800 and x at 410 give 130 / 520 = 0.25; touches on or outside the
                // thumbs are ignored.
                if (!trimming) {
                    float x = event.getX();
                    if (x <= minThumbX) {
                        break;
                    }
                    if (x >= maxThumbX) {
                        break;
                    }
                    progress = (x - minThumbX) / (maxThumbX - minThumbX);
                    invalidate();
                    if (seekBarListener != null) {
                        seekBarListener.onProgressChanged(this, progress);
                    }
                }
                break;
        }
        // Always consumes the event so the view receives the rest of the gesture.
        return true;
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // Layout runs the first time focus arrives while viewWidth is 0; if getWidth still returns
        // 0 it runs again on a later focus change.
        if (viewWidth == 0) {
            if (hasWindowFocus) {
                viewWidth = getWidth();
                float bottom = getHeight();
                trackBottom = bottom - 5 * displayMetrics.density;
                // leftMargin is half the gap between screen width and view width, 0 for a
                // full-width view, and trackEndX mirrors trackStartX from the screen's right edge;
                // with 1080 px for both and an inset of 20 the track runs from 20 to 1060.
                leftMargin = (displayMetrics.widthPixels - viewWidth) / 2f;
                trackStartX = leftMargin + thumbInset;
                trackEndX = displayMetrics.widthPixels - trackStartX;
                indicatorRect = new RectF(trackStartX - indicatorWidth * displayMetrics.density, trackTop, trackStartX - indicatorWidth * displayMetrics.density + indicatorWidth * displayMetrics.density, trackBottom);

                triangleRect = new RectF(trackStartX - indicatorWidth * displayMetrics.density - triangleWidth * displayMetrics.density / 2f + indicatorWidth * displayMetrics.density / 2f, 0, trackStartX - indicatorWidth * displayMetrics.density + indicatorWidth * displayMetrics.density / 2f + triangleWidth * displayMetrics.density / 2f, triangleHeight * displayMetrics.density);
                // With no range set, nonzero thumb positions such as restored ones are kept;
                // otherwise the stored range is applied as in setRange.
                if (startProgress == 0 && endProgress == 0 && maxProgress == 0) {
                    if (minThumbX == 0) {
                        minThumbX = trackStartX;
                    }
                    if (maxThumbX == 0) {
                        maxThumbX = trackEndX;
                    }
                } else {
                    if (startProgress == 0) {
                        minThumbX = trackStartX;
                    } else {
                        minThumbX = trackStartX + (viewWidth - thumbInset * 2.0f) * (startProgress * 1.0f / maxProgress);
                    }
                    if (endProgress == 0) {
                        maxThumbX = trackEndX;
                    } else {
                        maxThumbX = trackStartX + (viewWidth - thumbInset * 2.0f) * (endProgress * 1.0f / maxProgress);
                    }
                }
                // Ten slots split the track evenly, 1040 / 10 = 104 px each in that layout, and
                // each slot is one pixel shorter than the strip.
                frameWidth = (int) ((trackEndX - trackStartX) / 10.0f);
                frameHeight = (int) (trackBottom - trackTop - 1);
            }
        }
    }

    /**
     * Takes a fraction of the gap between the thumbs; it is only drawn when trimming is off.
     */
    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    public void setSeekBarListener(SeekBarListener listener) {
        this.seekBarListener = listener;
    }

    /**
     * true shows the handles and lets them be dragged; false hides them and turns drags into
     * position changes.
     */
    public void setTriming(boolean triming) {
        this.trimming = triming;
        invalidate();
    }

    private enum ThumbSide {
        LEFT, RIGHT
    }

    /**
     * Read by loadFrame, so it has to be set before startLoadingFrames.
     */
    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    /**
     * The range values are the 0..1 fractions from getMinValue and getMaxValue, and index is 0, 1
     * or -1 as in pressedIndex.
     */
    public interface SeekBarListener {
        void onStopTracking();

        void onRangeChanged(TrimToolSeekBar view, float minValue, float maxValue, int index, MotionEvent event);

        void onProgressChanged(TrimToolSeekBar view, float progress);
    }
}
