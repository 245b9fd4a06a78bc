/*
 * Shows a video's frames as a strip of ten thumbnails with two draggable trim handles over it, and
 * reports the selected range or a playhead position to a listener. startLoading fills every slot
 * with one first frame, then three loader threads take slot numbers from a shared synchronized
 * counter and replace slots 1 to 9 with cropped frames. Each finished frame is announced through
 * the caller's Handler. Strip geometry is only set in onWindowFocusChanged, so drawing and frame
 * sizing wait for that. Touch handling moves the handles in trimming mode and the playhead
 * otherwise, clamping each handle between the bounds and the other handle.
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
import com.obsavel.videoeditor.tool.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.storage.ScopedMetadataRetriever;
import app.util.ThumbnailCache;

import org.dradelor.videoeditor.database.MediaClip;

import video.image.BitmapUtils;

/**
 * Seek bar with left and right trim thumbs drawn over a strip of video frames.
 */
public class TrimSeekBar extends View {

    /**
     * Top y of the frame strip in pixels, set in init to the triangle height plus 2 dp, so the
     * triangle marker fits above the strip.
     */
    private static float barTop = 0;
    private final Paint paint = new Paint();
    private final Bitmap leftThumb = BitmapFactory.decodeResource(this.getResources(),
            R.drawable.btn_timeline_left);
    private final Bitmap leftThumbPressed = BitmapFactory.decodeResource(this.getResources(),
            R.drawable.btn_timeline_leftpress);
    private final Bitmap rightThumb = BitmapFactory.decodeResource(this.getResources(),
            R.drawable.btn_timeline_right);
    private final Bitmap rightThumbPressed = BitmapFactory.decodeResource(this.getResources(),
            R.drawable.btn_timeline_rightpress);
    private int bgColor = 0xffffffff;
    private int borderColor = 0xffffffff;
    private final Bitmap axisBitmap = BitmapFactory.decodeResource(this.getResources(),
            R.drawable.btn_conf_music_axis);
    private final Bitmap triangleBitmap = BitmapFactory.decodeResource(this.getResources(),
            R.drawable.bg_editor_triangle);
    private RectF axisRect = new RectF();
    private RectF triangleRect = new RectF();
    private float axisWidth = 3f;
    private float triangleWidth = 8.5f;
    private float triangleHeight = 7;
    /**
     * On-screen thumb width, derived from the left thumb bitmap's width; hit testing, drawing and
     * the inset all scale from it.
     */
    private final float thumbWidth = leftThumb.getWidth() / 2.679f;
    private final float thumbHalfWidth = 0.5f * thumbWidth;

    /**
     * Horizontal margin that maps thumb x positions to the 0..1 range; leftBound is set equal to
     * it, so a thumb at leftBound reads as 0.
     */
    private final float thumbInset = thumbHalfWidth;

    /**
     * Pixel x of the left handle's centre line; kept below rightX by at least 0.10 px during touch
     * handling.
     */
    private float leftX;

    private float rightX;

    private float bottom;

    private float lastTouchX;

    /**
     * Playhead position as a fraction of the span from leftX to rightX; touch handling resets it
     * to 0 whenever a handle is pressed or moved.
     */
    private float progress = 0;

    /**
     * Leftmost and rightmost x the handles may reach, set once in onWindowFocusChanged.
     */
    private float leftBound = 0;

    private float rightBound = 0;

    private float viewWidth;

    /**
     * Handle code passed to the listener: 0 for left, 1 for right, -1 for none.
     */
    private int pressedThumb = -1;
    private Thumb touchedThumb = null;

    private DisplayMetrics displayMetrics;

    private SeekBarListener listener;
    private boolean trimming = true;
    /**
     * Clip whose start and end times place the handles; kept so onWindowFocusChanged can place
     * them if the width was unknown when setMinMaxValue ran.
     */
    private MediaClip clip;

    /**
     * Frame source shared by createFrame and the three loaders; released by whichever loader
     * finishes last, or by releaseRetriever.
     */
    private ScopedMetadataRetriever retriever = null;
    private String videoPath = null;
    private MediaClip currentClip = null;
    private int duration = 0;
    /**
     * Length of one of the ten equal spans of the clip, in the time units passed to
     * getFrameAtTime.
     */
    private int frameInterval = 0;
    /**
     * Ten bitmap slots drawn left to right; synchronized because loader threads write them while
     * onDraw reads them.
     */
    private List<Bitmap> frames = null;
    private Bitmap firstFrame = null;
    private Handler handler = null;
    private int frameWidth = 0;
    private int frameHeight = 0;
    /**
     * Next slot counter, read and bumped only through the synchronized getBitmapIndex, so two
     * loaders never get the same slot.
     */
    private int frameCounter = 0;
    /**
     * Per-loader done flags; the retriever is released only when all three are true.
     */
    private boolean loaderADone = false;
    private boolean loaderBDone = false;
    private boolean loaderCDone = false;

    public TrimSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The geometry is not known yet at this point, so only paint and barTop are prepared here.
        init(context);
    }

    private void init(Context context) {
        displayMetrics = context.getResources().getDisplayMetrics();
        // Example: density 3 gives barTop = 7 * 3 + 2 * 3 = 27 px.
        barTop = triangleHeight * displayMetrics.density + 2 * displayMetrics.density;
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(2 * displayMetrics.density);
        Color.parseColor("#363636");
        bgColor = getResources().getColor(R.color.seek_bar_bg_gray_color);
        paint.setColor(bgColor);
    }

    // The three loaders share the frame counter; each takes the next slot and recurses until all are filled.
    private void loadFramesA() {
        // Each call runs one slot on a new thread, which then calls loadFramesA again, so this
        // loader keeps working until the counter passes 9.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The counter is reset to 0 in createFrame and bumped before it is returned, so
                // loaders fill slots 1 to 9 and slot 0 keeps the first frame.
                int index = getBitmapIndex();
                if (index < 10) {
                    Bitmap frame = null;
                    try {
                        // Takes the frame from the middle of the slot's span; with an interval of
                        // 1,000,000, slot 3 asks for 3,500,000.
                        frame = retriever.getFrameAtTime((long) (index * (long) frameInterval + 0.5 * frameInterval));
                        // Undoes the stored video rotation first, then applies the clip's last
                        // rotation, so the thumbnail matches what the editor shows.
                        if (frame != null && currentClip.isFFRotation && currentClip.video_rotate != 0) {
                            frame = BitmapUtils.rotateBitmapNegative(
                                    currentClip.video_rotate, frame, true);
                        }
                        if (frame != null && currentClip.lastRotation != 0) {
                            frame = BitmapUtils.rotateBitmap(currentClip.lastRotation, frame, true);
                        }
                        if (frame != null) {
                            int sw = frame.getWidth();
                            int sh = frame.getHeight();
                            // Frames that already fit inside the slot are stored unscaled; larger
                            // ones are scaled and centre-cropped.
                            if (frameWidth < sw || frameHeight < sh) {
                                // The larger ratio makes the scaled frame cover the slot on both
                                // axes. Example: a 100x60 slot and a 640x360 frame give max(0.167,
                                // 0.156) = 0.167, which scales the frame to about 107x60.
                                float scaleFactor = Math.max(
                                        (float) frameHeight / (float) sh, (float) frameWidth / (float) sw);
                                Matrix mtx = new Matrix();
                                mtx.postScale(scaleFactor, scaleFactor);
                                Bitmap first = Bitmap.createBitmap(frame, 0, 0, sw, sh, mtx, true);
                                if (!frame.isRecycled()) {
                                    frame.recycle();
                                }
                                int fw = first.getWidth();
                                int fh = first.getHeight();
                                int x = 0;
                                int y = 0;
                                // Crops the overflowing axis equally from both sides; in the
                                // example, x = (107 - 100) / 2 = 3 and y = 0.
                                if (fw != frameWidth) {
                                    x = (fw - frameWidth) / 2;
                                } else {
                                    y = (fh - frameHeight) / 2;
                                }
                                Bitmap target = Bitmap.createBitmap(first, x, y, frameWidth, frameHeight);
                                if (!first.isRecycled()) {
                                    first.recycle();
                                }
                                frames.set(index, target);
                                // Tells the caller's Handler that a slot changed; the view does
                                // not redraw itself here.
                                handler.sendEmptyMessage(10);
                            } else {
                                frames.set(index, frame);
                                handler.sendEmptyMessage(10);
                            }
                        }
                    } catch (Exception e) {
                        // A failed frame leaves the slot holding the first frame, and the loader
                        // still moves on to the next slot.
                        e.printStackTrace();
                    }
                    loadFramesA();
                } else {
                    // Locks the same monitor as releaseRetriever, so only the last loader to
                    // finish releases the retriever, and it does so just once.
                    synchronized (TrimSeekBar.this) {
                        loaderADone = true;
                        if (retriever != null && loaderBDone && loaderCDone) {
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
        }).start();
    }

    /**
     * Second worker with the same steps as loadFramesA; it takes slots from the same counter and
     * sets its own done flag.
     */
    private void loadFramesB() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int index = getBitmapIndex();
                if (index < 10) {
                    Bitmap frame = null;
                    try {
                        frame = retriever.getFrameAtTime((long) (index * (long) frameInterval + 0.5 * frameInterval));
                        if (frame != null && currentClip.isFFRotation && currentClip.video_rotate != 0) {
                            frame = BitmapUtils.rotateBitmapNegative(
                                    currentClip.video_rotate, frame, true);
                        }
                        if (frame != null && currentClip.lastRotation != 0) {
                            frame = BitmapUtils.rotateBitmap(currentClip.lastRotation, frame, true);
                        }
                        if (frame != null) {
                            int sw = frame.getWidth();
                            int sh = frame.getHeight();
                            if (frameWidth < sw || frameHeight < sh) {
                                float scaleFactor = Math.max(
                                        (float) frameHeight / (float) sh, (float) frameWidth / (float) sw);
                                Matrix mtx = new Matrix();
                                mtx.postScale(scaleFactor, scaleFactor);
                                Bitmap first = Bitmap.createBitmap(frame, 0, 0, sw, sh, mtx, true);
                                if (!frame.isRecycled()) {
                                    frame.recycle();
                                }
                                int fw = first.getWidth();
                                int fh = first.getHeight();
                                int x = 0;
                                int y = 0;
                                if (fw != frameWidth) {
                                    x = (fw - frameWidth) / 2;
                                } else {
                                    y = (fh - frameHeight) / 2;
                                }
                                Bitmap target = Bitmap.createBitmap(first, x, y, frameWidth, frameHeight);
                                if (!first.isRecycled()) {
                                    first.recycle();
                                }
                                frames.set(index, target);
                                handler.sendEmptyMessage(10);
                            } else {
                                frames.set(index, frame);
                                handler.sendEmptyMessage(10);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    loadFramesB();
                } else {
                    synchronized (TrimSeekBar.this) {
                        loaderBDone = true;
                        // Releases only if loaders A and C have already finished.
                        if (retriever != null && loaderADone && loaderCDone) {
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
        }).start();
    }

    /**
     * Third worker with the same steps as loadFramesA; it takes slots from the same counter and
     * sets its own done flag.
     */
    private void loadFramesC() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int index = getBitmapIndex();
                if (index < 10) {
                    Bitmap frame = null;
                    try {
                        frame = retriever.getFrameAtTime((long) (index * (long) frameInterval + 0.5 * frameInterval));
                        if (frame != null && currentClip.isFFRotation && currentClip.video_rotate != 0) {
                            frame = BitmapUtils.rotateBitmapNegative(
                                    currentClip.video_rotate, frame, true);
                        }
                        if (frame != null && currentClip.lastRotation != 0) {
                            frame = BitmapUtils.rotateBitmap(currentClip.lastRotation, frame, true);
                        }
                        if (frame != null) {
                            int sw = frame.getWidth();
                            int sh = frame.getHeight();
                            if (frameWidth < sw || frameHeight < sh) {
                                float scaleFactor = Math.max(
                                        (float) frameHeight / (float) sh, (float) frameWidth / (float) sw);
                                Matrix mtx = new Matrix();
                                mtx.postScale(scaleFactor, scaleFactor);
                                Bitmap first = Bitmap.createBitmap(frame, 0, 0, sw, sh, mtx, true);
                                if (!frame.isRecycled()) {
                                    frame.recycle();
                                }
                                int fw = first.getWidth();
                                int fh = first.getHeight();
                                int x = 0;
                                int y = 0;
                                if (fw != frameWidth) {
                                    x = (fw - frameWidth) / 2;
                                } else {
                                    y = (fh - frameHeight) / 2;
                                }
                                Bitmap target = Bitmap.createBitmap(first, x, y, frameWidth, frameHeight);
                                if (!first.isRecycled()) {
                                    first.recycle();
                                }
                                frames.set(index, target);
                                handler.sendEmptyMessage(10);
                            } else {
                                frames.set(index, frame);
                                handler.sendEmptyMessage(10);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    loadFramesC();
                } else {
                    synchronized (TrimSeekBar.this) {
                        loaderCDone = true;
                        // Releases only if loaders A and B have already finished.
                        if (retriever != null && loaderADone && loaderBDone) {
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
        }).start();
    }

    /**
     * Identifies which trim handle a touch or a drawing call refers to.
     */
    private enum Thumb {
        LEFT, RIGHT
    }

    /**
     * Stretches the handle bitmap to thumbWidth, centred on screenCoord, and to a height running
     * from one pixel above barTop to one pixel below bottom.
     */
    private void drawThumb(float screenCoord, boolean pressed, Canvas canvas, Thumb whichThumb) {
        Bitmap buttonToDraw;
        if (whichThumb == Thumb.LEFT) {
            buttonToDraw = pressed ? leftThumbPressed : leftThumb;

        } else {
            buttonToDraw = pressed ? rightThumbPressed : rightThumb;
        }

        canvas.drawBitmap(buttonToDraw, new Rect(0, 0, buttonToDraw.getWidth(),
                        buttonToDraw.getHeight()),
                new RectF(screenCoord - thumbHalfWidth, barTop + 0 - 1,
                        screenCoord + thumbHalfWidth, bottom + 1), null);
    }

    /**
     * Each handle is hit within 1.2 thumb widths of its x. When the two hit areas overlap, the
     * order of the checks decides which handle wins.
     */
    private Thumb getThumbAt(float touchX) {
        float offset = thumbWidth * 1.2f;

        if (!trimming) {
            return null;
        }
        // In the left sixth of the view, or at or past the right handle, the right handle is
        // checked first, as long as the touch is right of leftX; elsewhere the left handle wins.
        if (touchX <= viewWidth / 6f || touchX >= rightX) {
            if (touchX > leftX && touchX >= rightX - offset && touchX <= rightX + offset) {
                return Thumb.RIGHT;
            } else if (touchX >= leftX - offset && touchX <= leftX + offset) {
                return Thumb.LEFT;
            } else {
                return null;
            }

        } else {
            if (touchX >= leftX - offset && touchX <= leftX + offset) {
                return Thumb.LEFT;
            } else if (touchX >= rightX - offset && touchX <= rightX + offset) {
                return Thumb.RIGHT;
            } else {
                return null;
            }
        }
    }

    /**
     * Opens a fresh retriever on videoPath and returns the first span's middle frame, rotated and
     * centre-cropped to the slot size. Returns null if an exception is thrown.
     */
    private Bitmap createFrame(int index) {
        int x = 0;
        // Resets the slot counter here, so the loaders started afterwards begin again from slot 1.
        frameCounter = 0;
        Bitmap first = null;
        Bitmap frame;
        Bitmap target;
        try {
            releaseRetriever();
            retriever = new ScopedMetadataRetriever();
            retriever.setDataSource(videoPath);
            frame = retriever.getFrameAtTime((long) (0 * frameInterval + 0.5 * frameInterval));
            if (frame == null) {
                // Falls back to the thumbnail cache, first at slot size and then at 120x120, when
                // the retriever gives no frame.
                frame = ThumbnailCache.createVideoThumbnail(videoPath, frameWidth, frameHeight);
            }
            if(frame == null) {
                frame = ThumbnailCache.createVideoThumbnail(videoPath, 120, 120);
            }
            if (frame != null && currentClip.isFFRotation && currentClip.video_rotate != 0) {
                frame = BitmapUtils.rotateBitmapNegative(
                        currentClip.video_rotate, frame, true);
            }
            if (frame != null && currentClip.lastRotation != 0) {
                frame = BitmapUtils.rotateBitmap(currentClip.lastRotation, frame, true);
            }
            if (frame != null) {
                int sw = frame.getWidth();
                int sh = frame.getHeight();
                // Small enough already: use the frame as it is
                if (frameWidth >= sw && frameHeight >= sh) {
                    return frame;
                }
                float scaleFactor = Math.max(
                        (float) frameHeight / (float) sh, (float) frameWidth / (float) sw);
                Matrix mtx = new Matrix();
                mtx.postScale(scaleFactor, scaleFactor);
                first = Bitmap.createBitmap(frame, 0, 0, sw, sh, mtx, true);

                int fw = first.getWidth();
                int fh = first.getHeight();
                int y;
                if (fw != frameWidth) {
                    x = (fw - frameWidth) / 2;
                    y = 0;
                } else {
                    y = (fh - frameHeight) / 2;
                }
                // Same cover-scale and centre-crop as in the loaders; the source and the scaled
                // copy are recycled below, once the crop exists.
                target = Bitmap.createBitmap(first, x, y, frameWidth, frameHeight);
            } else {
                target = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            releaseRetriever();
            return null;
        }

        if (frame != null && !frame.isRecycled()) {
            frame.recycle();
        }
        if (first != null && !first.isRecycled()) {
            first.recycle();
        }

        return target;
    }

    /**
     * Synchronized on the view, like the loaders' release block, so release and the null
     * assignment never interleave with theirs.
     */
    private synchronized void releaseRetriever() {
        if (retriever != null) {
            try {
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            retriever = null;
        }
    }

    /**
     * Every slot may hold the same first-frame bitmap, so the isRecycled check stops one bitmap
     * from being recycled more than once.
     */
    public void recycleFrames() {
        if (frames != null) {
            for (int i = 0; i < frames.size(); i++) {
                Bitmap frame = frames.get(i);
                if (frame != null && !frame.isRecycled()) {
                    frame.recycle();
                }
            }
        }
    }

    /**
     * Clears the old strip, then hands the work to the executor. There the first frame is made,
     * copied into all ten slots so the strip can draw at once, and the three loaders are started.
     */
    public void startLoading(int duration, Handler handler) {
        this.duration = duration;
        this.handler = handler;
        // Splits the clip into ten equal spans, one per strip slot. duration * 1000 is long
        // arithmetic, so the product does not overflow for long clips.
        frameInterval = (int) (duration * 1000L / 10);
        recycleFrames();
        frames = Collections.synchronizedList(new ArrayList<Bitmap>());

        ExecutorFactory.createExecutor(1).execute(new Runnable() {
            @Override
            public void run() {
                firstFrame = createFrame(0);
                for (int i = 0; i < 10; i++) {
                    frames.add(firstFrame);
                }

                // The done flags are reset before any loader starts, so a release from an earlier
                // run's flags cannot happen.
                loaderADone = false;
                loaderBDone = false;
                loaderCDone = false;
                loadFramesA();
                loadFramesB();
                loadFramesC();
            }
        });
    }

    /**
     * Returns false, and changes nothing, when the same clip index and path are already set, so
     * the caller can skip reloading. Once a clip is stored, clip must not be null.
     */
    public boolean setClip(String path, MediaClip clip) {
        if (videoPath != null && currentClip != null && currentClip.index == clip.index
                && videoPath.equals(path)) {
            return false;
        }
        this.videoPath = path;
        this.currentClip = clip;
        return true;
    }

    /**
     * Pre-increments, so the first call after a reset returns 1.
     */
    public synchronized int getBitmapIndex() {
        frameCounter = frameCounter + 1;
        return frameCounter;
    }

    /**
     * Maps the right handle's x into a fraction of the track. Example: viewWidth 1000 and inset 20
     * put rightX = 500 at 480 / 960 = 0.5.
     */
    public float getMaxValue() {
        return (rightX - thumbInset) / (viewWidth - 2 * thumbInset);
    }

    /**
     * Inverse of the placement in setMinMaxValue: leftX 212 with inset 20 and viewWidth 1000 gives
     * 192 / 960 = 0.2.
     */
    public float getMinValue() {
        return (leftX - thumbInset) / (viewWidth - 2 * thumbInset);
    }

    public float getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);
        canvas.drawColor(0, PorterDuff.Mode.CLEAR);
        canvas.drawARGB(255, 33, 33, 33);
        // Until onWindowFocusChanged has measured the view, only the dark background is drawn.
        if (viewWidth == 0) {
            return;
        }

        paint.setColor(getResources().getColor(R.color.theme_bg_color));

        if (frames != null) {
            for (int i = 0; i < frames.size(); i++) {
                Bitmap frame = frames.get(i);
                if (frame != null) {
                    // Slot i is drawn at leftBound + i * frameWidth; null slots are skipped.
                    canvas.drawBitmap(frame, leftBound + frameWidth * i, barTop + 0, null);
                }
            }
        }

        paint.setColor(bgColor);

        float cropLeftX = leftX + 0f * thumbWidth;
        float cropRightX = rightX - 0f * thumbWidth;
        if (cropLeftX > cropRightX) {
            cropRightX = cropLeftX;
        }
        // Covers the strip outside the selected range with the background colour, so only the kept
        // part shows frames.
        canvas.drawRect(leftBound, barTop + 0, cropLeftX, bottom, paint);
        canvas.drawRect(cropRightX, barTop + 0, rightBound, bottom, paint);

        if (touchedThumb == null && !trimming) {
            // The playhead appears only in playback mode with no handle held. Example: leftX 100,
            // rightX 500 and progress 0.5 put it at x = 300.
            float x = leftX + (rightX - leftX) * progress;
            axisRect.left = x;
            axisRect.right = x + axisWidth * displayMetrics.density;
            canvas.drawBitmap(axisBitmap, null, axisRect, null);
            // Centres the triangle over the axis bitmap: its middle sits half an axis width to the
            // right of x.
            triangleRect.left = (x - triangleWidth * displayMetrics.density / 2)
                    + axisWidth * displayMetrics.density / 2;
            triangleRect.right = (x + triangleWidth * displayMetrics.density / 2)
                    + axisWidth * displayMetrics.density / 2;
            canvas.drawBitmap(triangleBitmap, null, triangleRect, null);
        }

        if (trimming) {
            paint.setColor(borderColor);

            // Thin top and bottom borders joining the two handles mark the selected range.
            canvas.drawRect(cropLeftX, barTop + 0 - 0.5f, cropRightX, barTop + 0 + 1.5f, paint);
            canvas.drawRect(cropLeftX, bottom - 0.5f, cropRightX, bottom + 1.5f, paint);

            // Handles sit a third of a half-width outside their x. In the left sixth the right
            // handle is drawn last, so it sits on top; elsewhere the left handle does, matching
            // the hit-test order.
            if (leftX <= viewWidth / 6f) {
                if (touchedThumb == Thumb.LEFT) {
                    drawThumb(leftX - thumbHalfWidth / 3, true, canvas, Thumb.LEFT);
                    drawThumb(rightX + thumbHalfWidth / 3, false, canvas, Thumb.RIGHT);
                } else if (touchedThumb == Thumb.RIGHT) {
                    drawThumb(leftX - thumbHalfWidth / 3, false, canvas, Thumb.LEFT);
                    drawThumb(rightX + thumbHalfWidth / 3, true, canvas, Thumb.RIGHT);
                } else {
                    drawThumb(leftX - thumbHalfWidth / 3, false, canvas, Thumb.LEFT);
                    drawThumb(rightX + thumbHalfWidth / 3, false, canvas, Thumb.RIGHT);
                }

            } else {
                if (touchedThumb == Thumb.LEFT) {
                    drawThumb(rightX + thumbHalfWidth / 3, false, canvas, Thumb.RIGHT);
                    drawThumb(leftX - thumbHalfWidth / 3, true, canvas, Thumb.LEFT);
                } else if (touchedThumb == Thumb.RIGHT) {
                    drawThumb(rightX + thumbHalfWidth / 3, true, canvas, Thumb.RIGHT);
                    drawThumb(leftX - thumbHalfWidth / 3, false, canvas, Thumb.LEFT);
                } else {
                    drawThumb(rightX + thumbHalfWidth / 3, false, canvas, Thumb.RIGHT);
                    drawThumb(leftX - thumbHalfWidth / 3, false, canvas, Thumb.LEFT);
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
        // Expects the Bundle built by onSaveInstanceState; the restored pixel positions are kept
        // by onWindowFocusChanged when no clip is set.
        Bundle bundle = (Bundle) state;

        Parcelable superState = bundle.getParcelable("SUPER");
        super.onRestoreInstanceState(superState);

        leftX = bundle.getFloat("MIN");
        rightX = bundle.getFloat("MAX");
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();

        Parcelable superState = super.onSaveInstanceState();
        bundle.putParcelable("SUPER", superState);

        // Handle positions are saved in pixels, not as fractions, so they assume the same view
        // width after restore.
        bundle.putFloat("MIN", leftX);
        bundle.putFloat("MAX", rightX);

        return bundle;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Stops the parent from taking over the gesture while a handle or the playhead is
                // dragged; this is undone on up or cancel.
                getParent().requestDisallowInterceptTouchEvent(true);

                lastTouchX = event.getX();
                touchedThumb = getThumbAt(event.getX());

                if (Thumb.LEFT == touchedThumb) {
                    progress = 0;
                    pressedThumb = 0;
                    if (leftX < leftBound) {
                        leftX = leftBound;
                    }
                    // Keeps leftX at least 0.10 px below rightX, so the range never collapses or
                    // inverts.
                    if (leftX >= rightX) {
                        leftX = rightX - 0.10f;
                    }

                } else if (Thumb.RIGHT == touchedThumb) {
                    progress = 0;
                    pressedThumb = 1;
                    if (rightX > rightBound) {
                        rightX = rightBound;
                    }
                    if (rightX <= leftX) {
                        rightX = leftX + 0.10f;
                    }

                } else {
                    pressedThumb = -1;
                }

                invalidate();
                if (listener != null && trimming) {
                    listener.onRangeChanged(this, getMinValue(), getMaxValue(), pressedThumb, event);
                }

                break;
            case MotionEvent.ACTION_MOVE:

                if (touchedThumb != null) {
                    final float curX = event.getX();
                    final float dx = curX - lastTouchX;

                    // Moves under 0.10 px are ignored, but lastTouchX still follows the finger, so
                    // small motions are never added up into a later jump.
                    if (Math.abs(dx) < 0.10f) {
                        lastTouchX = curX;
                        break;
                    }

                    progress = 0;
                    if (Thumb.LEFT == touchedThumb) {
                        // Applies the finger's change in x, not its position, so the handle keeps
                        // its offset from the finger; then clamps it to the bound and to the other
                        // handle.
                        leftX += dx;
                        if (leftX < leftBound) {
                            leftX = leftBound;
                        }
                        if (leftX >= rightX) {
                            leftX = rightX - 0.10f;
                        }

                    } else if (Thumb.RIGHT == touchedThumb) {
                        rightX += dx;
                        if (rightX > rightBound) {
                            rightX = rightBound;
                        }
                        if (rightX <= leftX) {
                            rightX = leftX + 0.10f;
                        }

                    }

                    invalidate();

                    lastTouchX = curX;

                    if (listener != null && trimming) {
                        listener.onRangeChanged(this, getMinValue(), getMaxValue(), pressedThumb,
                                event);
                    }
                }

                // In playback mode, touches on or outside the range edges are ignored. Otherwise
                // progress is the touch's fraction of the range: leftX 100, rightX 500 and curX
                // 300 give 0.5.
                if (!trimming) {
                    float curX = event.getX();
                    boolean b = curX < leftX;
                    if (b) {
                        break;
                    }
                    b = curX >= rightX;
                    if (b) {
                        break;
                    }

                    progress = (curX - leftX) / (rightX - leftX);
                    invalidate();
                    if (listener != null) {
                        listener.onProgressChanged(this, progress);
                    }
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Clears the touch state before notifying, so the listener gets pressedThumb -1
                // with the final range.
                lastTouchX = 0;
                touchedThumb = null;
                pressedThumb = -1;
                invalidate();
                if (listener != null && trimming) {
                    listener.onRangeChanged(this, getMinValue(), getMaxValue(), pressedThumb, event);
                }

                // onTrimEnd fires only when the bar is not trimming, at the end of a playhead
                // drag.
                if (!trimming && listener != null) {
                    listener.onTrimEnd(this);
                }

                getParent().requestDisallowInterceptTouchEvent(false);

                break;
        }

        return true;
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {

        super.onWindowFocusChanged(hasWindowFocus);
        // Runs once: the first time the window has focus and the width is still 0, it sets all
        // geometry.
        if (viewWidth == 0 && hasWindowFocus) {
            viewWidth = getWidth();
            bottom = getHeight() - 5 * displayMetrics.density;

            leftBound = thumbInset;
            // The right bound is taken from the screen width less the inset and 30 dp, not from
            // the view width.
            rightBound = displayMetrics.widthPixels - thumbInset - displayMetrics.density * 2 * 15;

            float x = leftBound - axisWidth * displayMetrics.density;
            axisRect = new RectF(x, barTop, x + axisWidth * displayMetrics.density,
                    bottom);

            triangleRect = new RectF(
                    (x - triangleWidth * displayMetrics.density / 2)
                            + axisWidth * displayMetrics.density / 2,
                    0,
                    (x + axisWidth * displayMetrics.density / 2)
                            + triangleWidth * displayMetrics.density / 2,
                    triangleHeight * displayMetrics.density);

            // With no clip, positions restored from saved state are kept and only zero values go
            // to the bounds.
            if (clip == null) {
                if (leftX == 0) {
                    leftX = leftBound;
                }
                if (rightX == 0) {
                    rightX = rightBound;
                }
            } else {

                if (clip.startTime == 0) {
                    leftX = leftBound;
                } else {
                    // Places the handle by its share of the clip's duration: startTime 2000 of
                    // 10000, with viewWidth 1000 and inset 20, gives 20 + 0.2 * 960 = 212.
                    leftX = leftBound
                            + (1.0f * clip.startTime / clip.duration)
                            * (viewWidth - 2 * thumbInset);
                }

                if (clip.endTime == 0) {
                    rightX = rightBound;
                } else {
                    rightX = leftBound + (1.0f * clip.endTime / clip.duration)
                            * (viewWidth - 2 * thumbInset);
                }
            }

            // Slot size for the ten frames. Example: 1080 px screen, density 3, inset 20 and view
            // height 180 give (970 - 20) / 10 = 95 wide and 165 - 27 - 1 = 137 high. The loaders
            // crop to this size, so it only has real values after this branch has run.
            frameWidth = (int) ((rightBound - leftBound) / 10);
            frameHeight = (int) (bottom - barTop - 1);

            Logger.error("test", "=1==momentWidth=" + frameWidth + "===momentHeight=" + frameHeight);

        }
    }

    /**
     * A null clip is ignored. If the view is not measured yet, only the clip is stored, and
     * onWindowFocusChanged places the handles later.
     */
    public void setMinMaxValue(MediaClip clip) {
        if (clip == null) {
            return;
        }
        this.clip = clip;

        if (viewWidth != 0) {
            if (clip.startTime == 0) {
                leftX = leftBound;
            } else {
                leftX = leftBound
                        + (1.0f * clip.startTime / clip.duration)
                        * (viewWidth - 2 * thumbInset);
            }

            // An endTime of 0 means the right handle goes to the right bound, not to the start.
            if (clip.endTime == 0) {
                rightX = rightBound;
            } else {
                rightX = leftBound + (1.0f * clip.endTime / clip.duration)
                        * (viewWidth - 2 * thumbInset);
            }

            invalidate();
        }
    }

    /**
     * Expects a fraction of the selected range; it is drawn as the playhead only when the bar is
     * not trimming.
     */
    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    public void setSeekBarListener(SeekBarListener listener) {
        this.listener = listener;
    }

    /**
     * Switches between trimming mode (handles and borders, range events) and playback mode
     * (playhead, progress and trim-end events).
     */
    public void setTriming(boolean flag) {
        trimming = flag;
        invalidate();
    }

    /**
     * Receives range changes during handle drags, progress changes during playhead drags, and the
     * end of a playhead drag.
     */
    public interface SeekBarListener {
        /**
         * minValue and maxValue come from getMinValue and getMaxValue; pressedThumb is 0, 1 or -1.
         */
        void onRangeChanged(TrimSeekBar singleSeekBar, float minValue, float maxValue,
                            int pressedThumb, MotionEvent event);

        /**
         * progress is the touch's fraction of the span between the two handles.
         */
        void onProgressChanged(TrimSeekBar singleSeekBar, float progress);

        /**
         * Called on touch up or cancel, only when the bar is not trimming.
         */
        void onTrimEnd(TrimSeekBar singleSeekBar);
    }
}
