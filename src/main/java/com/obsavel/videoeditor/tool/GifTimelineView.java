/*
 * Draws a horizontally scrolling timeline of frame thumbnails with one rectangle per GIF sticker
 * from mediaDatabase. The user can scroll it, or drag the left or right handle of the selected
 * sticker to change its gVideoStartTime or gVideoEndTime. Times map to pixels as ms / msecPerFrame
 * * timelineScale, offset by -scrollPosition + centerX, and the code reads the time at the cursor
 * as timelineToMsec(scrollPosition). Touch handling runs through touchMode: DOWN picks SLIDE when
 * a handle of curStickerEntity is hit, MOVE scrolls or resizes, and UP/CANCEL ends the drag or
 * selects and seeks. Results reach the host only through an OnTimelineListener set with
 * setOnTimelineListener.
 */
package com.obsavel.videoeditor.tool;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.util.List;

import org.dradelor.videoeditor.database.FxStickerEntity;

public class GifTimelineView extends BaseTimelineView {
    /**
     * The sticker whose rectangle is highlighted and whose handles are drawn and dragged; null
     * means no selection, and then ACTION_DOWN does no handle hit-testing.
     */
    private FxStickerEntity curStickerEntity;
    /**
     * SLIDE while a handle is dragged, TOUCH or CLICK while scrolling; every UP/CANCEL and
     * setCurStickerEntity put it back to TOUCH.
     */
    private TouchAction touchMode = TouchAction.TOUCH;
    /**
     * When true, handles and edge lines are not drawn and SLIDE moves return before changing
     * sticker times; scrolling still works.
     */
    private boolean locked = false;
    private OnTimelineListener timelineListener;

    public GifTimelineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initHandleBitmaps("GifTimeline");
    }

    /**
     * Linear search by id returning the first match, or null when the database, its GIF list or a
     * match is missing.
     */
    public FxStickerEntity findStickerById(int id) {
        if (mediaDatabase == null) {
            return null;
        }
        if (mediaDatabase.getGifStickerList() == null) {
            return null;
        }
        for (FxStickerEntity e : mediaDatabase.getGifStickerList()) {
            if (e.id == id) {
                return e;
            }
        }
        return null;
    }

    /**
     * Matches [gVideoStartTime, gVideoEndTime] with both ends inclusive; among overlapping
     * stickers the largest sort wins, and on equal sort the earlier list entry stays. Example: A
     * 0–2000 ms sort 1 and B 1500–3000 ms sort 2 give B at 1800 and A at 1000.
     */
    public FxStickerEntity findStickerAtTime(int curTimeMsec) {
        if (mediaDatabase == null) {
            return null;
        }
        if (mediaDatabase.getGifStickerList() == null) {
            return null;
        }
        FxStickerEntity result = null;
        for (FxStickerEntity e : mediaDatabase.getGifStickerList()) {
            if (curTimeMsec >= e.gVideoStartTime
                    && curTimeMsec <= e.gVideoEndTime) {
                if (result == null) {
                    result = e;
                } else {
                    if (e.sort > result.sort) {
                        result = e;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Same highest-sort rule as findStickerAtTime, but against startTime/endTime in seconds with
     * an exclusive end, so posSec equal to endTime does not match.
     */
    public FxStickerEntity findStickerAtPosition(float posSec) {
        if (mediaDatabase == null) {
            return null;
        }
        if (mediaDatabase.getGifStickerList() == null) {
            return null;
        }
        FxStickerEntity result = null;
        for (FxStickerEntity e : mediaDatabase.getGifStickerList()) {
            if (posSec >= e.startTime && posSec < e.endTime) {
                if (result == null) {
                    result = e;
                } else {
                    if (e.sort > result.sort) {
                        result = e;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Seconds become whole milliseconds by truncation, e.g. 1.25 s gives 1250 ms. The match is
     * returned either way but is stored as the selection and redrawn only when enable is true.
     */
    public FxStickerEntity selectStickerAt(boolean enable, float posSec) {
        FxStickerEntity ret = findStickerAtTime((int) (posSec * 1000));
        if (enable) {
            curStickerEntity = ret;
            invalidate();
        }
        return ret;
    }

    public void clearSelection() {
        curStickerEntity = null;
        invalidate();
    }

    public boolean isLocked() {
        return locked;
    }

    /**
     * Uses the same ms-to-pixel formula as the sticker rectangles: 2000 ms with msecPerFrame 1000
     * and timelineScale 50 gives 100 px. When isSeek is false the call only redraws and sends no
     * callbacks.
     */
    public void scrollTo(int curTime, boolean isSeek) {
        scrollPosition = (int) (curTime * 1.0f / msecPerFrame * timelineScale);
        invalidate();

        if (!isSeek) {
            return;
        }
        if (timelineListener != null) {
            FxStickerEntity ret = findStickerAtTime(curTime);
            timelineListener.onTimelineChanged(getTimeline());
            timelineListener.onStickerSelected(ret);
        }
    }


    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (mediaDatabase == null || timelineWidth == 0) {
            return;
        }
        // Drawing order sets what is on top: thumbnails, then sticker rectangles, then the cursor,
        // then the selected sticker's edge lines and handles.
        int[] indexRange = calculateVisibleRange(scrollPosition);
        // draw timebar
        setPaint(5);
        float bitmapStartX = centerX + (-scrollPosition + indexRange[0] * timelineScale);
        // bitmapEndX is the screen x where the timeline ends; it also limits the sticker
        // rectangles and handles drawn below.
        float bitmapEndX = centerX + (-scrollPosition + timelineWidth);
        if (frameBitmaps != null && frameBitmaps.size() > 0) {
            // The width from bitmapStartX to the end, minus the partial last frame, splits into
            // whole frames and a leftover. For example, 530 px with frameWidth 100 and
            // lastFrameWidth 0 gives indexStart 5 and lastPhotoWidth 30.
            int photoCount = Math
                    .round(bitmapEndX - bitmapStartX - lastFrameWidth);
            int indexStart;
            int lastPhotoWidth = 0;
            int bitmapIndex;
            if (lastFrameWidth > 0) {
                indexStart = photoCount / frameWidth + 1;
            } else {
                indexStart = photoCount / frameWidth;
            }
            lastPhotoWidth = photoCount % frameWidth;
            // Counting back from the end of frameBitmaps makes the drawn run of thumbnails finish
            // with the last bitmap.
            bitmapIndex = frameBitmaps.size() - indexStart;

            // The leftover width is filled with the rightmost slice of the preceding bitmap,
            // cropped by createBitmap, and the whole frames start right after it at bitmapStartX +
            // lastPhotoWidth.
            if (Math.round(lastPhotoWidth) > 0) {
                Bitmap bitmap = frameBitmaps.get(bitmapIndex - 1);
                if (bitmap != null) {
                    bitmap = Bitmap.createBitmap(bitmap,
                            Math.abs(bitmap.getWidth() - Math.round(lastPhotoWidth)), 0,
                            Math.round(lastPhotoWidth), bitmap.getHeight());
                    canvas.drawBitmap(bitmap, bitmapStartX, 0 + bitmapMargin, null);
                }
            }

            // A negative bitmapIndex starts at 0, and the size check keeps get(i) inside the list
            // when frameCount exceeds it.
            int startIndex = (bitmapIndex < 0) ? 0 : bitmapIndex;
            for (int i = startIndex; i < frameCount; i++) {
                int index = i - startIndex;
                if (frameBitmaps.size() > 0 && i < frameBitmaps.size()) {
                    Bitmap bitmap = frameBitmaps.get(i);
                    if (bitmap != null) {
                        canvas.drawBitmap(bitmap, bitmapStartX + lastPhotoWidth
                                + index * frameWidth, 0 + bitmapMargin, null);
                    }
                }
            }
        }

        float startX = 0;
        float endX = 0;

        // draw sticker
        if (mediaDatabase != null && mediaDatabase.getGifStickerList() != null) {
            List<FxStickerEntity> stickerList =mediaDatabase.getGifStickerList();

            for (int i = 0; i < stickerList.size(); i++) {
                FxStickerEntity e = stickerList.get(i);
                // Each rectangle spans the sticker's millisecond range converted to pixels, with
                // start and width truncated to whole pixels.
                float basePos = (-scrollPosition * 1 + centerX);
                float value = e.gVideoStartTime * timelineScale * 1.0f / msecPerFrame;
                float rectStartX = basePos + (int) (value);
                float stickerWidth = (e.gVideoEndTime - e.gVideoStartTime) * 1.0f * timelineScale / msecPerFrame;
                float rectEndX = rectStartX + (int) (stickerWidth);

                // Ends the loop at the first sticker starting beyond bitmapEndX; any later list
                // entries are not drawn.
                if (rectStartX > bitmapEndX) {
                    break;
                }
                // A sticker reaching past the timeline end has gVideoEndTime rewritten by
                // inverting the ms-to-pixel formula, so drawing also trims the stored time to the
                // visible length.
                if (rectEndX > bitmapEndX) {
                    e.gVideoEndTime = (int) ((bitmapEndX - rectStartX) * msecPerFrame / timelineScale) + e.gVideoStartTime;
                    rectEndX = bitmapEndX;
                }
                // The selected sticker gets its own paint, and its clamped edges stay in
                // startX/endX for the edge lines after the loop.
                if (curStickerEntity != null && e.equals(curStickerEntity)) {
                    setPaint(4);
                } else {
                    setPaint(0);
                }
                canvas.drawRect(rectStartX, 0 + bitmapMargin, rectEndX,
                        timelineHeight, paint);
                // remember the selected sticker rectangle
                if (curStickerEntity != null && e.equals(curStickerEntity)) {
                    startX = rectStartX;
                    endX = rectEndX;
                }
            }
        }

        // draw cursor
        if (touchMode != TouchAction.SLIDE) {
            setPaint(2);
            canvas.drawBitmap(musicAxisBitmap, null, centerLineRect, null);
            canvas.drawBitmap(triangleBitmap, null, cursorRect, null);
        }
        // Edge lines and handles appear only for an unlocked selection and not while dragSelect is
        // set.
        if (locked || curStickerEntity == null || dragSelect) {
            return;
        }
        if (touchMode != TouchAction.CLICK && touchMode != TouchAction.SLIDE
                && touchMode != TouchAction.TOUCH) {
            return;
        }

        // draw clip
        paint.setColor(seekBarLineColor);
        // These 1 px edge lines use startX/endX as left by the loop, i.e. the selected sticker
        // rectangle drawn. They are recomputed below for the handles.
        canvas.drawRect(startX, 0 + bitmapMargin, endX, 0 + bitmapMargin +1 , paint);
        canvas.drawRect(startX, timelineHeight -1, endX, timelineHeight, paint);

        // Handle positions are recomputed from the sticker's own times, clamped to bitmapEndX.
        // startX is pulled back to endX so the handles never cross.
        float basePos = (-scrollPosition + centerX);
        float value = curStickerEntity.gVideoStartTime * timelineScale * 1.0f / msecPerFrame;
        startX = basePos + (int) (value);
        float stickerWidth = (curStickerEntity.gVideoEndTime - curStickerEntity.gVideoStartTime) * 1.0f * timelineScale / msecPerFrame;
        endX = startX + (int) (stickerWidth);
        if (endX > bitmapEndX) {
            endX = bitmapEndX;
        }

        if (startX > endX) {
            startX =endX;
        }

        // The handle drawn last is on top: during a drag it is the pressed one. Otherwise it is
        // the left one, except that the right goes on top when startX lies in the leftmost sixth
        // of the view.
        if (touchMode == TouchAction.SLIDE && pressedSide == HandleSide.LEFT) {
            drawHandle(endX, false, canvas, HandleSide.RIGHT);
            drawHandle(startX, true, canvas, HandleSide.LEFT);
        } else if (touchMode == TouchAction.SLIDE && pressedSide == HandleSide.RIGHT) {
            drawHandle(startX, false, canvas, HandleSide.LEFT);
            drawHandle(endX, true, canvas, HandleSide.RIGHT);
        } else {
            if (startX <= viewWidth / 6) {
                drawHandle(startX, false, canvas, HandleSide.LEFT);
                drawHandle(endX, false, canvas, HandleSide.RIGHT);
            } else {
                drawHandle(endX, false, canvas, HandleSide.RIGHT);
                drawHandle(startX, false, canvas, HandleSide.LEFT);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // A new press stops any ongoing inertia and keeps parent views from intercepting
                // the gesture until UP/CANCEL releases it.
                resetInertia();
                if (timelineListener != null) {
                    timelineListener.onTouchDown(this);
                }
                getParent().requestDisallowInterceptTouchEvent(true);
                // 刚开始点击的位置
                timelineMaxX = timelineMinX = event.getX();
                // A handle press can only start SLIDE when a sticker is already selected.
                if (curStickerEntity != null) {
                    pressedSide = getTouchedHandle(event.getX());
                    if (pressedSide != null) {
                        touchMode = TouchAction.SLIDE;
                    } else {
                        touchMode = TouchAction.TOUCH;
                    }
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mediaDatabase == null) {
                    return true;
                }

                float moveX = event.getX();
                float moveDiffX = moveX - timelineMinX;
                // Moves under 0.01 px are dropped without advancing timelineMinX.
                if (Math.abs(moveDiffX) < 0.01) {
                    return true;
                }
                initInertiaOnMove(moveDiffX);

                // Scrolling clears the selection and moves opposite to the finger, clamped to
                // 0..timelineWidth; a 20 px drag to the right at scrollPosition 100 gives 80.
                if (touchMode == TouchAction.TOUCH || touchMode == TouchAction.CLICK) {
                    this.curStickerEntity = null;
                    scrollPosition -= moveDiffX;
                    if (scrollPosition < 0) {
                        scrollPosition = 0;
                    } else if (scrollPosition > timelineWidth) {
                        scrollPosition = timelineWidth;
                    }
                } else if (touchMode == TouchAction.SLIDE && curStickerEntity != null) {
                    if (locked) {
                        return true;
                    }
                    // Near a screen edge during a drag, the timeline scrolls extra by
                    // smallGapWidth times how deep the finger is in the sideGapWidth strip, and
                    // the handle moves with it. With sideGapWidth 100, moveX 25 and smallGapWidth
                    // 20, the factor is 0.75, giving 15 px more.
                    if (moveX < sideGapWidth && moveDiffX < 0) { // left
                        if (scrollPosition >= smallGapWidth) {
                            float depth = sideGapWidth - moveX;
                            float gapFactor = depth / sideGapWidth; // 0~1
                            moveDiffX -= smallGapWidth * gapFactor;
                            scrollPosition -= smallGapWidth * gapFactor;
                        } else {
                            moveDiffX -= scrollPosition;
                            scrollPosition = 0;
                        }
                    } else if (moveX > displayMetrics.widthPixels - sideGapWidth
                            && moveDiffX > 0) { // right
                        if (scrollPosition + smallGapWidth > timelineWidth) {
                            moveDiffX += timelineWidth - scrollPosition;
                            scrollPosition = timelineWidth;
                        } else {
                            float depth = sideGapWidth - displayMetrics.widthPixels
                                    + moveX;
                            float gapFactor = depth / sideGapWidth; // 0~1
                            moveDiffX += smallGapWidth * gapFactor;
                            scrollPosition += smallGapWidth * gapFactor;
                        }
                    }

                    // The pixel delta becomes milliseconds. The left edge stays at least
                    // clipMinMsec before the end and never below 0. The right edge stays at least
                    // clipMinMsec after the start and not past timelineToMsec(timelineWidth).
                    int moveMs = timelineToMsec(moveDiffX);
                    if (pressedSide == HandleSide.LEFT) {
                        curStickerEntity.gVideoStartTime += moveMs;
                        if (curStickerEntity.gVideoStartTime > curStickerEntity.gVideoEndTime
                                - clipMinMsec) {
                            curStickerEntity.gVideoStartTime = curStickerEntity.gVideoEndTime
                                    - clipMinMsec;
                        }
                        if (curStickerEntity.gVideoStartTime < 0) {
                            curStickerEntity.gVideoStartTime = 0;
                        }
                    } else {
                        curStickerEntity.gVideoEndTime += moveMs;
                        if (curStickerEntity.gVideoEndTime < curStickerEntity.gVideoStartTime
                                + clipMinMsec) {
                            curStickerEntity.gVideoEndTime = curStickerEntity.gVideoStartTime
                                    + clipMinMsec;
                        }
                        int maxTime = timelineToMsec(timelineWidth);
                        if (curStickerEntity.gVideoEndTime > maxTime) {
                            curStickerEntity.gVideoEndTime = maxTime;
                        }
                    }

                    // side is 0 for the left handle and 1 for the right, as in onStickerDragEnd.
                    if (timelineListener != null) {
                        timelineListener
                                .onStickerDragging(
                                        pressedSide == HandleSide.LEFT ? 0 : 1,
                                        curStickerEntity);
                    }
                }
                invalidate();
                timelineMinX = moveX;

                // While scrolling with nothing selected, every move reports the new time and the
                // sticker now at the cursor.
                if (timelineListener != null && touchMode != TouchAction.SLIDE && curStickerEntity == null) {
                    int ms = timelineToMsec(scrollPosition);
                    FxStickerEntity ret = findStickerAtTime(ms);
                    timelineListener.onTimelineChanged(getTimeline());
                    timelineListener.onStickerSelected(ret);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A finished drag keeps its sticker selected and leaves pressedSide as it was.
                // Without a listener it falls into the else branch and reselects from the cursor
                // instead.
                if (touchMode == TouchAction.SLIDE && curStickerEntity != null && timelineListener != null) {
                    timelineListener.onStickerDragEnd(pressedSide == HandleSide.LEFT ? 0 : 1, curStickerEntity);
                    touchMode = TouchAction.TOUCH;
                } else {
                    timelineMinX = 0;
                    pressedSide = null;
                    touchMode = TouchAction.TOUCH;
                    // A slow release selects the sticker at the cursor and seeks there in seconds;
                    // otherwise startFastScroll is called and the selection is left unchanged.
                    if (!isFastScrolling()) {
                        int ms = timelineToMsec(scrollPosition);
                        FxStickerEntity ret = findStickerAtTime(ms);
                        this.curStickerEntity = ret;
                        if (timelineListener != null) {
                            timelineListener.onSeekTo(false, ms / 1000f);
                        }
                    } else {
                        startFastScroll();
                    }
                }
                invalidate();
                getParent().requestDisallowInterceptTouchEvent(false);
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void onScrollStateChanged(boolean isUp) {
        // Always reports the time and the sticker at the cursor. Only when fastScrolling and isUp
        // are both true is that sticker selected and a seek sent, as a slow release does in
        // onTouchEvent.
        if (timelineListener != null) {
            int ms = timelineToMsec(scrollPosition);
            FxStickerEntity ret = findStickerAtTime(ms);
            timelineListener.onTimelineChanged(getTimeline());
            timelineListener.onStickerSelected(ret);
            Logger.info("GifTimelineView", "GifTimelineView.refreshUI isDoingInertiaMoving:" + this.fastScrolling + " isUp:" + isUp);

            if (fastScrolling && isUp) {
                curStickerEntity = ret;
                timelineListener.onSeekTo(false, ms / 1000f);
            }
        }
    }

    /**
     * Side arguments are 0 for left and 1 for right; onSeekTo times are in seconds, while
     * onTimelineChanged receives getTimeline().
     */
    public interface OnTimelineListener {
        public abstract void onStickerSelected(FxStickerEntity e);

        public abstract void onStickerDragEnd(int side, FxStickerEntity e);

        public abstract void onStickerDragging(int side, FxStickerEntity e);

        public abstract void onSeekTo(boolean isComplete, float time);

        public abstract void onTimelineChanged(int curTime);

        public abstract void onTouchDown(GifTimelineView timeline);
    }

    public void setCurStickerEntity(FxStickerEntity curStickerEntity) {
        this.curStickerEntity = curStickerEntity;
        // Resetting touchMode means a selection set by the host is never left in SLIDE.
        this.touchMode = TouchAction.TOUCH;
        invalidate();
    }

    public void setLock(boolean lock) {
        this.locked = lock;
    }

    public void setOnTimelineListener(OnTimelineListener listener) {
        this.timelineListener = listener;
    }

    /**
     * Rebuilds the millisecond range from startTime/endTime in seconds by truncation, replacing
     * earlier gVideo times; 1.5–3.25 s gives 1500–3250 ms. Always returns true.
     */
    public boolean selectSticker(FxStickerEntity e) {
        e.gVideoStartTime = (int) (e.startTime * 1000);
        e.gVideoEndTime = (int) (e.endTime * 1000);
        this.curStickerEntity = e;
        invalidate();
        return true;
    }

    /**
     * Needs a non-null curStickerEntity; it tests x against each edge ± handleTouchRange. When x
     * is in the leftmost sixth of the view or at or past endX, the right handle is checked first
     * and also needs x > startX; otherwise the left is checked first.
     */
    protected HandleSide getTouchedHandle(float x) {
        float basePos = (-scrollPosition * 1 + centerX);
        float value = curStickerEntity.gVideoStartTime * timelineScale * 1.0f / msecPerFrame;
        float startX = basePos + (int) (value);

        float stickerWidth = (curStickerEntity.gVideoEndTime - curStickerEntity.gVideoStartTime) * 1.0f * timelineScale / msecPerFrame;
        float endX = startX + (int) (stickerWidth);

        if (x <= viewWidth / 6 || x >= endX) {
            if (x > startX && x > endX - handleTouchRange && x < endX + handleTouchRange) {
                return HandleSide.RIGHT;
            } else if (x > startX - handleTouchRange
                    && x < startX + handleTouchRange) {
                return HandleSide.LEFT;
            }
        } else {
            if (x > startX - handleTouchRange
                    && x < startX + handleTouchRange) {
                return HandleSide.LEFT;
            } else if (x > endX - handleTouchRange
                    && x < endX + handleTouchRange) {
                return HandleSide.RIGHT;
            }
        }

        return null;
    }

    /**
     * Like findStickerAtTime but with an exclusive end, so a sticker ending at 2000 ms and one
     * starting at 2000 ms do not compete at that time.
     */
    public FxStickerEntity findStickerAtTimeStrict(int curTimeMsec) {
        if (mediaDatabase == null) {
            return null;
        }
        if (mediaDatabase.getGifStickerList() == null) {
            return null;
        }
        FxStickerEntity result = null;
        for (FxStickerEntity e : mediaDatabase.getGifStickerList()) {
            if (curTimeMsec >= e.gVideoStartTime
                    && curTimeMsec < e.gVideoEndTime) {
                if (result == null) {
                    result = e;
                } else {
                    if (e.sort > result.sort) {
                        result = e;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Counts every sticker whose half-open range holds the time, with no sort filtering; 0 without
     * a database or list.
     */
    public int countStickersAt(int timeMs) {
        if (mediaDatabase == null) {
            return 0;
        }
        if (mediaDatabase.getGifStickerList() == null) {
            return 0;
        }
        int result = 0;
        for (FxStickerEntity e : mediaDatabase.getGifStickerList()) {
            if (timeMs >= e.gVideoStartTime
                    && timeMs < e.gVideoEndTime) {
                result++;
            }
        }

        return result;
    }
}
