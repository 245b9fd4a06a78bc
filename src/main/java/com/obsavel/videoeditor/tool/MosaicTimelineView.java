/*
 * Draws a horizontally scrolling strip of frame thumbnails with a fixed center cursor, and lets a
 * finger drag move the shared scrollPosition inherited from BaseTimelineView. When an
 * FxFilterEntity is set, the strip is also covered by a filled rectangle with thin top and bottom
 * lines. Touch input updates touchMode and scrollPosition and then reports to OnTimelineListener:
 * onTimelineDown on press, onPositionChanged and onTimelineUpdate while moving, and onSeek in
 * seconds on release or when inertia ends. Setting a new entity through setCurFxU3DEntity puts
 * touchMode back to TOUCH.
 */
package com.obsavel.videoeditor.tool;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import entity.FxFilterEntity;
import entity.FxU3DEntity;

public class MosaicTimelineView extends BaseTimelineView {

    /**
     * When non-null, onDraw adds the filled overlay and the border lines, and SLIDE drags use edge
     * scrolling; when null, both are skipped.
     */
    private FxFilterEntity curFxEntity;
    private OnTimelineListener timelineListener;
    /**
     * SLIDE hides the center line and cursor and replaces direct dragging with scrolling near the
     * screen edges.
     */
    private TouchAction touchMode = TouchAction.TOUCH;

    public MosaicTimelineView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mediaDatabase != null && timelineWidth != 0) {
            int[] index = calculateVisibleRange(scrollPosition);
            setPaint(5);
            // Screen x where the strip starts. With centerX 540, scrollPosition 100 and index[0]
            // 0, it is 440.
            float startPos = centerX - scrollPosition + index[0
                    ] * timelineScale; // 开始位置
            // Screen x where the strip ends. With a timelineWidth of 2000 and the numbers above,
            // it is 2440.
            float maxMsec = centerX - scrollPosition + timelineWidth;
            if (frameBitmaps != null) {
                // Works out how many whole frames fit before the trailing partial frame. With 440
                // to 2440, lastFrameWidth 50 and frameWidth 100: goneWidth is 1950 and firstIndex
                // is 19. The partial frame raises firstIndex to 20, and the leftover firstWidth is
                // 50.
                int goneWidth = Math.round(maxMsec - startPos
                        - lastFrameWidth);
                int firstIndex = goneWidth / frameWidth;
                if (lastFrameWidth > 0) {
                    firstIndex++;
                }
                float firstWidth = goneWidth % frameWidth;
                int bitmapIndex = frameBitmaps.size() - firstIndex;
                int firstWidthInt = Math.round(firstWidth);
                // A leftover width means the first frame is drawn cropped. bitmapIndex steps back
                // to it, clamped at 0, and then forward again so the loop starts after it.
                if (firstWidthInt > 0) {
                    bitmapIndex--;
                    if (bitmapIndex < 0) {
                        bitmapIndex = 0;
                    }
                    int tmpStartIndex = bitmapIndex;
                    bitmapIndex++;
                    if (tmpStartIndex < frameBitmaps.size())  {
                        Bitmap firstBitmap = frameBitmaps.get(tmpStartIndex);
                        if (firstBitmap != null) {
                            // The x offset into the bitmap, so the crop keeps the bitmap's
                            // right-hand firstWidthInt pixels. A 100 px bitmap with a 50 px
                            // leftover is cropped from x 50.
                            int tmpWidth = Math.abs(firstBitmap
                                    .getWidth() - firstWidthInt);
                            Bitmap curBitmap = Bitmap.createBitmap(
                                    firstBitmap, tmpWidth, 0,
                                    firstWidthInt,
                                    firstBitmap.getHeight());
                            canvas.drawBitmap(curBitmap, startPos,
                                    0 + bitmapMargin, null);
                        }
                    }
                }
                if (bitmapIndex < 0) {
                    bitmapIndex = 0;
                }
                // Draws the rest of the frames after the cropped one, each shifted by the crop
                // width plus one frameWidth per step. The index is bounded by both frameCount and
                // the list size.
                for (int i = bitmapIndex; i < frameCount; i++) {
                    int tmpLineIndex = i - bitmapIndex;
                    if (frameBitmaps.size() > 0
                            && i < frameBitmaps.size()) {
                        Bitmap curBitmap = frameBitmaps.get(i);
                        if (curBitmap != null) {
                            canvas.drawBitmap(curBitmap, startPos
                                    + firstWidthInt
                                    + frameWidth * tmpLineIndex, 0
                                    + bitmapMargin, null);
                        }
                    }
                }
            }
            if (mediaDatabase == null) {
                return;
            }
            if(curFxEntity != null){
                setPaint(4);
                canvas.drawRect(startPos, 0 + bitmapMargin, maxMsec,
                        timelineHeight, paint);
            }else {
                startPos = maxMsec = 0;
            }
            // The center line and cursor are drawn in every mode except SLIDE.
            if (touchMode != TouchAction.SLIDE) {
                setPaint(2);
                // 画中线
                canvas.drawBitmap(musicAxisBitmap, null, centerLineRect, null);
                // 画刻度三角形
                canvas.drawBitmap(triangleBitmap, null, cursorRect, null);
            }
            // Draws 1 px lines along the top and bottom of the same span as the overlay.
            if(curFxEntity != null && (touchMode == TouchAction.CLICK || touchMode == TouchAction.SLIDE || touchMode == TouchAction.TOUCH)) {
                paint.setColor(seekBarLineColor);
                // 底层横线
                canvas.drawRect(startPos, 0 + bitmapMargin, maxMsec,
                        0 + bitmapMargin + 1, paint);
                canvas.drawRect(startPos, timelineHeight - 1, maxMsec,
                        timelineHeight, paint);
                msecToTimelineF(0);
                msecToTimelineF((int) maxMsec);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        float curTouchX = event.getX();

        switch (action) {
            // Stops any inertia and keeps the parent from stealing the gesture. timelineMinX holds
            // the previous touch x used by ACTION_MOVE.
            case MotionEvent.ACTION_DOWN:
                resetInertia();
                if (timelineListener != null) {
                    timelineListener.onTimelineDown(this);
                }
                getParent()
                        .requestDisallowInterceptTouchEvent(true);
                timelineMinX = timelineMaxX = event.getX();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Ending a SLIDE drag with an entity only returns to TOUCH. Any other release
                // reports a seek at the current time in seconds (2500 ms becomes 2.5), or hands
                // over to fast scrolling when the gesture was a fling.
                if (touchMode == TouchAction.SLIDE && curFxEntity != null) {
                    touchMode = TouchAction.TOUCH;
                } else {
                    timelineMinX = 0;

                    event.getX();
                    pressedSide = null;
                    touchMode = TouchAction.TOUCH;
                    if (!isFastScrolling()) {
                        int curTime = timelineToMsec(scrollPosition);
                        if (timelineListener != null) {
                            timelineListener.onSeek(false,
                                    (float) curTime / 1000);
                        }
                    } else {
                        startFastScroll();
                    }
                }
                invalidate();
                getParent()
                        .requestDisallowInterceptTouchEvent(false);
                break;
            case MotionEvent.ACTION_MOVE:
                // The horizontal change since the last accepted event; a positive value means the
                // finger moved right.
                float disX = curTouchX - timelineMinX;
                Logger.info("TimelineView", "timeline===curx=" + curTouchX
                        + "===disx===" + disX + "===lastx==="
                        + timelineMinX + "===");
                // Returns before timelineMinX is updated, so tiny moves add up until they pass the
                // threshold.
                if (Math.abs(disX) < 0.01) {
                    return true;
                }

                initInertiaOnMove(disX);

                // Dragging right lowers scrollPosition, which is clamped to 0..timelineWidth. With
                // scrollPosition 100 and disX 30, it becomes 70.
                if (touchMode == TouchAction.TOUCH
                        || touchMode == TouchAction.CLICK) {
                    scrollPosition -= disX;
                    if (scrollPosition < 0) {
                        scrollPosition = 0;
                    } else if (scrollPosition > timelineWidth) {
                        scrollPosition = timelineWidth;
                    }
                } else if (touchMode == TouchAction.SLIDE
                        && curFxEntity != null) {

                    // Scrolls only while the finger is inside the left side gap and moving left,
                    // by an amount that grows with depth into the gap. With sideGapWidth 100, a
                    // touch at x 25 and smallGapWidth 20, scrollPosition drops by 15. Below
                    // smallGapWidth it snaps to 0.
                    if (curTouchX < sideGapWidth && disX < 0) {
                        if (scrollPosition >= smallGapWidth) {
                            float betweenGap = sideGapWidth
                                    - curTouchX;
                            scrollPosition -= smallGapWidth
                                    * (betweenGap / sideGapWidth);
                        } else {
                            scrollPosition = 0;
                        }
                    } else if (curTouchX > displayMetrics.widthPixels
                            - sideGapWidth && disX > 0) {
                        // Mirrors the left edge. betweenGap is how far the touch is past
                        // widthPixels minus sideGapWidth; a touch at 1060 on a 1080 px screen with
                        // a gap of 100 gives 80. The result is capped at timelineWidth.
                        if (scrollPosition + smallGapWidth > timelineWidth) {
                            scrollPosition = timelineWidth;
                        } else {
                            float betweenGap = sideGapWidth
                                    - displayMetrics.widthPixels
                                    + curTouchX;
                            scrollPosition += smallGapWidth
                                    * (betweenGap / sideGapWidth);
                        }
                    }

                }

                invalidate();// 每次拖动刷新UI
                timelineMinX = curTouchX;

                // Position updates are not sent while in SLIDE.
                if (timelineListener != null
                        && touchMode != TouchAction.SLIDE) {
                    FxU3DEntity sideEntity = getFxU3DEntityAtTime(timelineToMsec(scrollPosition));
                    timelineListener.onPositionChanged(getTimeline());

                    timelineListener.onTimelineUpdate();
                }
                break;
        }
        return true;
    }

    @Override
    protected void onScrollStateChanged(boolean isEnd) {
        if (timelineListener != null) {
            int curTime = timelineToMsec(scrollPosition);
            timelineListener.onPositionChanged(getTimeline());

            timelineListener.onTimelineUpdate();
            Logger.info("TimelineView",
                    "FxTimelineView.refreshUI isDoingInertiaMoving:"
                            + fastScrolling + " isUp:" + isEnd);
            if (fastScrolling && isEnd) {
                timelineListener
                        .onSeek(
                                false,
                                (float) curTime / 1000);
            }
        }
    }

    /**
     * Also puts touchMode back to TOUCH and redraws.
     */
    public void setCurFxU3DEntity(FxFilterEntity newEntity) {
        this.curFxEntity = newEntity;
        touchMode = TouchAction.TOUCH;
        invalidate();
    }

    public void setOnTimelineListener(OnTimelineListener onTimelineListener) {
        this.timelineListener = onTimelineListener;
    }

    @Override
    public void setTimelineByMsec(int timeMsec) {
        Logger.info("Music", "TimelineView setTimelineByMsec msec:" + timeMsec
                + " startTimeline:" + scrollPosition);
        scrollPosition = msecToTimelineF(timeMsec);
        Logger.info("Music", "TimelineView setTimelineByMsec startTimeline:"
                + scrollPosition);
    }

    /**
     * Returns the first entity, in list order, whose inclusive start–end range contains timeMsec.
     * Returns null when there is no database, no list, or no match.
     */
    public FxU3DEntity getFxU3DEntityAtTime(int timeMsec) {
        if (mediaDatabase == null) {
            return null;
        }
        if (mediaDatabase.getFxU3DEntityList() == null) {
            return null;
        }
        for (FxU3DEntity entity : mediaDatabase.getFxU3DEntityList()) {
            if (timeMsec >= entity.gVideoStartTime
                    && timeMsec <= entity.gVideoEndTime) {
                return entity;
            }
        }
        return null;
    }

    /**
     * Always moves and redraws; the listener is told only when seek is true.
     */
    public void seekTimeline(int msec, boolean seek) {
        scrollPosition = msecToTimelineF(msec);
        invalidate();
        if(seek) {
            if (timelineListener != null) {
                timelineListener.onPositionChanged(getTimelineF());
                timelineListener.onTimelineUpdate();
            }
        }
    }

    public interface OnTimelineListener {
        void onTimelineDown(MosaicTimelineView timelineView);

        void onPositionChanged(float deltaX);

        void onSeek(boolean autoPlay, float deltaX);

        void onTimelineUpdate();
    }
}
