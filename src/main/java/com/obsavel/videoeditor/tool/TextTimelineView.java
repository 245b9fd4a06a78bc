/*
 * Draws a scrolling timeline of video thumbnail frames, a rectangle for each text entity in the
 * MediaDatabase, a fixed centre cursor and drag handles on the selected entity. Pixel positions
 * come from milliseconds via msecPerFrame and timelineScale. An entity starting at time t sits
 * under the cursor when scrollPosition equals t in timeline pixels. A drag either scrolls the
 * timeline or, if touch-down hit a handle of the selected entity, moves that entity's
 * gVideoStartTime or gVideoEndTime. Every change is reported through TimelineListener.
 */
package com.obsavel.videoeditor.tool;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.util.List;

import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.TextEntity;

/**
 * 文字Timeline视图：
 * 继承BaseTimelineView
 */
public class TextTimelineView extends BaseTimelineView {

    /**
     * Callbacks to the host. The entity arguments can be null when nothing lies under the cursor,
     * and side is 0 for the left handle and 1 for the right one.
     */
    public static interface TimelineListener {
        //on selection changed to empty, entity is null
        void onEntitySelected(TextEntity entity);

        void onEntityAdjusted(int side, TextEntity entity);

        void onTimelineScrolled(float delta);

        void onTimeSeek(boolean finished, float curSecond);

        void onTouchStart(TextTimelineView timelineView);

        void onSlideFinished(int side, TextEntity entity);
    }

    /**
     * SLIDE while a handle of the selected entity is being dragged, TOUCH after any release or
     * reset.
     */
    private TouchAction touchState = TouchAction.TOUCH;
    private TextEntity selectedEntity; // selected entity for edit.
    /**
     * When true, handle drags are ignored and the border and handles are not drawn, but plain
     * scrolling still works.
     */
    private boolean locked = false;  // handle dragging locked.

    /**
     * Entity under the cursor during a scroll move; cleared on touch down and touch up.
     */
    private TextEntity hoverEntity; //hover entity,is moved for finger.

    private TimelineListener timelineListener; // listener.


    public TextTimelineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initHandleBitmaps("TextTimeline");
    }

    /**
     * Uses the entity's startTime and endTime in seconds, start inclusive and end exclusive. On
     * overlap the highest sort wins: at 2.5 s, [1,3) with sort 1 loses to [2,4) with sort 2.
     */
    public TextEntity getEntityAtTime(float curSecond) {
        if (mediaDatabase == null) {
            return null;
        }
        if (mediaDatabase.getTextList() == null) {
            return null;
        }
        TextEntity entity = null;
        for (TextEntity clip : mediaDatabase.getTextList()) {
            if (curSecond >= clip.startTime && curSecond < clip.endTime &&
                (entity == null || clip.sort > entity.sort)) {
                entity = clip;
            }
        }
        return entity;
    }

    // get count of entity at time,include an edge.
    public int countEntitiesAt(int timeMsec) {
        if (mediaDatabase == null) {
            return 0;
        }
        if (mediaDatabase.getTextList() == null) {
            return 0;
        }
        int cnt = 0;
        for (TextEntity clip : mediaDatabase.getTextList()) {
            // Uses the millisecond gVideo bounds, start inclusive and end exclusive, while
            // getEntityAtPosition also includes the end.
            if (timeMsec >= clip.gVideoStartTime && timeMsec < clip.gVideoEndTime) {
                cnt++;
            }
        }
        return cnt;
    }

    public TextEntity updateCurrentEntity(boolean isSelect) {
        // Looks up the entity under the centre cursor. It becomes the selection and triggers a
        // redraw only when isSelect is true.
        int clipMsec = timelineToMsec(scrollPosition);
        TextEntity clip = getEntityAtPosition(clipMsec);
        if (isSelect) {
            selectedEntity = clip;
            invalidate();
        }
        return clip;
    }

    // 清除当前选中的文字
    public void clearCurTextEntity() {
        selectedEntity = null;
        invalidate();
    }

    //get timeline is locked.
    public boolean isLocked() {
        return locked;
    }

    //定位到指定时间，issnap为true时回调
    public void seekTo(int currentPosition, boolean issnap) {
        // Milliseconds to pixels: with msecPerFrame 500 and timelineScale 40, 2500 ms gives 2500 /
        // 500 * 40 = 200.
        scrollPosition = (int) (1f * currentPosition / msecPerFrame * timelineScale);
        invalidate();
        if (!issnap) {
            return;
        }
        // Only a snap seek notifies the listener: first the scroll amount from getTimelineF, then
        // the entity at that time or null.
        if (timelineListener != null) {
            TextEntity e = getEntityAtPosition(currentPosition);
            timelineListener.onTimelineScrolled(getTimelineF());
            timelineListener.onEntitySelected(e);
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mediaDatabase == null) {
            return;
        }
        // Nothing is drawn before the timeline has a width, since all positions below depend on
        // it.
        if (timelineWidth == 0) {
            return;
        }
        int[] screenRange = calculateVisibleRange(scrollPosition);
        setPaint(5);
        // leftPos is the screen x where the visible range from calculateVisibleRange starts, and
        // rightPos is the screen x of the timeline end.
        float leftPos = -scrollPosition + centerX + screenRange[0] * timelineScale;
        float rightPos = -scrollPosition + centerX + timelineWidth;
        //绘制缩略图
        if (frameBitmaps != null) {
            // Frames are laid out backwards from the end. With a width of 250, lastFrameWidth 0,
            // frameWidth 100 and 10 bitmaps, num is 2 and the remainder is 50, so frame 7 is
            // cropped and frames 8 and 9 follow it.
            int widthBounds = Math.round(rightPos - leftPos - lastFrameWidth);
            int num = widthBounds / frameWidth;
            if (lastFrameWidth > 0) {
                num = num + 1;
            }

            int firFrameWidth = 0;
            int minusWidth = widthBounds % frameWidth;
            int startFrame = frameBitmaps.size() - num;
            firFrameWidth = Math.round(minusWidth);
            if (firFrameWidth > 0) {
                startFrame -= 1;
                if (startFrame < 0) {
                    startFrame = 0;
                }
                int index = startFrame;
                startFrame += 1;
                if (index < frameBitmaps.size()) {
                    Bitmap frameBitmap = frameBitmaps.get(index);
                    if (frameBitmap != null) {
                        // Only the right-hand firFrameWidth pixels of the partial frame are kept,
                        // so its cut edge meets leftPos and its right edge meets the next full
                        // frame.
                        Bitmap tempBitmap = Bitmap.createBitmap(frameBitmap,
                            Math.abs(frameBitmap.getWidth() - firFrameWidth), 0,
                            firFrameWidth, frameBitmap.getHeight());
                        canvas.drawBitmap(tempBitmap, leftPos, 0 + bitmapMargin, null);
                    }
                }
            }
            if (startFrame < 0) {
                startFrame = 0;
            }
            // Full frames follow the cropped one, shifted right by firFrameWidth; indexes past the
            // bitmap list are skipped.
            for (int i = startFrame; i < frameCount; i++) {
                int index = i - startFrame;
                if (frameBitmaps.size() > 0 && i < frameBitmaps.size()) {
                    Bitmap frameBitmap = frameBitmaps.get(i);
                    if (frameBitmap != null) {
                        canvas.drawBitmap(frameBitmap,
                            leftPos + firFrameWidth + frameWidth * index, 0 + bitmapMargin, null);
                    }
                }
            }
        }
        //文字绘制
        float entityLeftPos = 0;
        float entityRightPos = 0;
        if (mediaDatabase != null && mediaDatabase.getTextList() != null) {
            List<TextEntity> entities = mediaDatabase.getTextList();
            for (int index = 0; index < entities.size(); index++) {
                TextEntity entity = entities.get(index);
                // Same millisecond-to-pixel mapping as seekTo, offset so the cursor at centerX
                // marks scrollPosition.
                float left = -scrollPosition * 1f + centerX + (int) ((entity.gVideoStartTime)
                    * timelineScale * 1f / msecPerFrame);
                float right = left
                    + (int) ((entity.gVideoEndTime - entity.gVideoStartTime) * 1f * timelineScale
                    / msecPerFrame);
                // Drawing stops at the first entity starting past the timeline end; later list
                // entries are not drawn.
                if (left > rightPos) {
                    break;
                }
                // An entity reaching past the end has gVideoEndTime rewritten in the model itself,
                // not just in the drawn rectangle.
                if (right > rightPos) {
                    entity.gVideoEndTime = (int) ((rightPos - left) * msecPerFrame
                        / timelineScale) + entity.gVideoStartTime;
                    right = rightPos;
                }
                // The selected entity is drawn in a different paint style from the others.
                if (selectedEntity != null && entity.equals(selectedEntity)) {
                    setPaint(4);
                } else {
                    setPaint(0);
                }
                canvas.drawRect(left, 0 + bitmapMargin, right, timelineHeight,
                    paint);
                // The border drawn below uses the bounds of the selected entity drawn here.
                if (selectedEntity != null && entity.equals(selectedEntity)) {
                    entityLeftPos = left;
                    entityRightPos = right;
                }
            }
        }
        // 绘制横轴和中间指针
        if (touchState != TouchAction.SLIDE) {
            setPaint(2);
            canvas.drawBitmap(musicAxisBitmap, null, centerLineRect, null);
            canvas.drawBitmap(triangleBitmap, null, cursorRect, null);
        }

        //选中文字的边框和手柄绘制
        if (!locked && selectedEntity != null && dragSelect == false && (
            touchState == TouchAction.CLICK || touchState == TouchAction.SLIDE
                || touchState == TouchAction.TOUCH)) {  // only when a clip is selected.
            // entityLeftPos and entityRightPos stay 0 if the selected entity was not drawn in the
            // loop above.
            paint.setColor(seekBarLineColor);
            canvas.drawRect(entityLeftPos, 0 + bitmapMargin, entityRightPos,
                0 + bitmapMargin + 1, paint);
            canvas.drawRect(entityLeftPos, timelineHeight - 1, entityRightPos, timelineHeight,
                paint);
            //获取右边手动和左边手柄开始的位置
            leftPos = -scrollPosition + centerX + (int) ((selectedEntity.gVideoStartTime)
                * timelineScale * 1f / msecPerFrame);
            // Handle positions are recomputed from the model. The right one is clamped to the
            // timeline end and the left one is kept from passing it.
            float handleRightPos = leftPos + (int) ((selectedEntity.gVideoEndTime - selectedEntity.gVideoStartTime)
                * 1f * timelineScale / msecPerFrame);
            //右边位置不超过timeline末端
            if (handleRightPos <= rightPos) {
                rightPos = handleRightPos;
            }
            if (leftPos > rightPos) {
                leftPos = rightPos;
            }
            // The dragged handle is drawn last, so it sits on top, and it is the only one drawn
            // with the pressed flag.
            if (touchState == TouchAction.SLIDE && pressedSide
                == HandleSide.LEFT) { // dragging left handle.
                drawHandle(rightPos, false, canvas, HandleSide.RIGHT);
                drawHandle(leftPos, true, canvas, HandleSide.LEFT);
            } else if (touchState == TouchAction.SLIDE && pressedSide == HandleSide.RIGHT) {
                // dragging right handle.
                drawHandle(leftPos, false, canvas, HandleSide.LEFT);
                drawHandle(rightPos, true, canvas, HandleSide.RIGHT);
            } else {
                // When the left handle lies in the leftmost sixth of the view, the right handle is
                // drawn on top. This matches findHandleAt, which tests the right handle first in
                // that zone.
                if (leftPos <= viewWidth / 6) {
                    drawHandle(leftPos, false, canvas, HandleSide.LEFT);
                    drawHandle(rightPos, false, canvas, HandleSide.RIGHT);
                } else {
                    drawHandle(rightPos, false, canvas, HandleSide.RIGHT);
                    drawHandle(leftPos, false, canvas, HandleSide.LEFT);
                }
            }
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                resetInertia();
                x = event.getX();
                if (timelineListener != null) {
                    timelineListener.onTouchStart(this);
                }
                getParent().requestDisallowInterceptTouchEvent(true);
                timelineMinX = x;
                timelineMaxX = x;
                // 只有选中文字时，才可以拖动手柄
                if (selectedEntity != null) {
                    // With no selection, touchState keeps its previous value and a move only
                    // scrolls.
                    pressedSide = findHandleAt(timelineMinX);
                    if (pressedSide != null) {
                        touchState = TouchAction.SLIDE;
                    } else {
                        touchState = TouchAction.TOUCH;
                    }
                }
                hoverEntity = null;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mediaDatabase == null) {
                    return true;
                }
                x = event.getX();
                float dx = x - timelineMinX;
                // Moves smaller than 0.01 px are dropped, and timelineMinX is left unchanged so
                // they accumulate.
                if (Math.abs(dx) < 0.01) {
                    break;
                }
                initInertiaOnMove(dx);
                if (touchState == TouchAction.TOUCH || touchState == TouchAction.CLICK) {
                    // Scrolling drops the selection and moves the content opposite to the finger,
                    // clamped to 0..timelineWidth.
                    selectedEntity = null;
                    scrollPosition -= dx;
                    if (scrollPosition < 0) {
                        scrollPosition = 0;
                    } else if (scrollPosition > timelineWidth) {
                        scrollPosition = timelineWidth;
                    }
                } else if (touchState == TouchAction.SLIDE && selectedEntity != null) {
                    if (locked) {
                        return true;
                    }
                    // too far left
                    if (x < sideGapWidth && dx < 0) {
                        // Near the start, auto-scroll uses up whatever scroll is left and reaches
                        // 0.
                        if (scrollPosition < smallGapWidth) {
                            dx -= scrollPosition;
                            scrollPosition = 0;
                        } else {
                            // Auto-scroll grows with depth into the edge gap. With sideGapWidth
                            // 100 and x 25 the factor is 0.75, so a smallGapWidth of 20 scrolls 15
                            // px and adds the same to dx, keeping the handle under the finger.
                            float factor = (sideGapWidth - x) / sideGapWidth;
                            dx -= smallGapWidth * factor;
                            scrollPosition -= smallGapWidth * factor;
                        }
                    }
                    // too far right
                    else if (x > displayMetrics.widthPixels - sideGapWidth && dx > 0) {
                        // The mirror case at the right screen edge stops at timelineWidth.
                        if ((scrollPosition + smallGapWidth) > timelineWidth) {
                            dx += (timelineWidth - scrollPosition);
                            scrollPosition = timelineWidth;
                        } else {
                            float factor = (x - (displayMetrics.widthPixels - sideGapWidth))
                                / sideGapWidth;
                            dx += smallGapWidth * factor;
                            scrollPosition += smallGapWidth * factor;
                        }
                    }
                    // dx includes any auto-scroll added above before it is turned into
                    // milliseconds.
                    int msecDiff = timelineToMsec(dx);
                    if (pressedSide == HandleSide.LEFT) {
                        //调节开始时间
                        selectedEntity.gVideoStartTime += msecDiff;
                        // The start stays at least clipMinMsec before the end. With end 3000 and
                        // clipMinMsec 1000 it cannot pass 2000.
                        if (selectedEntity.gVideoStartTime
                            > selectedEntity.gVideoEndTime - clipMinMsec) {
                            selectedEntity.gVideoStartTime =
                                selectedEntity.gVideoEndTime - clipMinMsec;
                        }
                        if (selectedEntity.gVideoStartTime < 0) {
                            selectedEntity.gVideoStartTime = 0;
                        }
                        // This 50 ms floor runs last, so it wins over the clamp above.
                        if (selectedEntity.gVideoStartTime < 50) {
                            selectedEntity.gVideoStartTime = 50;
                        }
                    } else {
                        selectedEntity.gVideoEndTime += msecDiff;
                        // The end stays at least clipMinMsec after the start and never goes past
                        // the millisecond value of timelineWidth, which is checked second and so
                        // wins.
                        if (selectedEntity.gVideoEndTime
                            < selectedEntity.gVideoStartTime + clipMinMsec) {
                            selectedEntity.gVideoEndTime =
                                selectedEntity.gVideoStartTime + clipMinMsec;
                        }
                        int maxRight = timelineToMsec(timelineWidth);
                        if (selectedEntity.gVideoEndTime > maxRight) {
                            selectedEntity.gVideoEndTime = maxRight;
                        }
                    }
                    if (timelineListener != null) {
                        timelineListener.onEntityAdjusted(
                            pressedSide == HandleSide.LEFT ? 0 : 1, selectedEntity);
                    }
                }
                // Cursor-entity updates are sent only while scrolling, not during a handle drag.
                if (timelineListener != null && touchState != TouchAction.SLIDE) {
                    int clipMsec = timelineToMsec(scrollPosition);
                    hoverEntity = getEntityAtPosition(clipMsec);

                    timelineListener.onTimelineScrolled(getTimeline());
                    timelineListener.onEntitySelected(hoverEntity);
                }
                invalidate();
                // Storing x makes the next dx relative to this event, not to touch-down.
                timelineMinX = x;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                //松手后，通知拖动结束
                if (touchState == TouchAction.SLIDE && selectedEntity != null
                    && timelineListener != null) {
                    // A finished handle drag reports the side and entity. pressedSide is left as
                    // it is until the next touch-down.
                    timelineListener
                        .onSlideFinished(pressedSide == HandleSide.LEFT ? 0 : 1, selectedEntity);
                    touchState = TouchAction.TOUCH;
                } else {
                    timelineMinX = 0;
                    x = event.getX();
                    pressedSide = null;
                    touchState = TouchAction.TOUCH;
                    // After a slow release the entity under the cursor becomes selected at once; a
                    // fling starts fast scrolling, and selection waits for onScrollStateChanged.
                    if(!isFastScrolling()) {
                        int clipMsec = timelineToMsec(scrollPosition);
                        selectedEntity = getEntityAtPosition(clipMsec);
                        if (timelineListener != null) {
                            // Seconds are passed to the listener, so 2500 ms becomes 2.5.
                            timelineListener.onTimeSeek(false,clipMsec/1000.0f);
                        }
                    }else{
                        startFastScroll();
                    }
                }
                invalidate();
                hoverEntity = null;
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
        }
        // Every event is consumed, so this view receives the whole gesture.
        return true;
    }

    @Override
    protected void onScrollStateChanged(boolean isUp) {
        // Reports the cursor position and entity on each scroll state change. Only when
        // fastScrolling and isUp are both true does it also select that entity and send a seek.
        if (timelineListener != null) {
            int clipMsec = timelineToMsec(scrollPosition);
            TextEntity curEntity = getEntityAtPosition(clipMsec);
            timelineListener.onTimelineScrolled(getTimeline());
            timelineListener.onEntitySelected(curEntity);
            Logger.info("TextTimelineView","TextTimelineView.refreshUI isDoingInertiaMoving:"+fastScrolling+" isUp:"+isUp);
            if (fastScrolling) {
                if (isUp) {
                    selectedEntity = curEntity;
                    timelineListener.onTimeSeek(false,clipMsec/1000.0f);
                }
            }
        }
    }

    public void setCurTextEntity(TextEntity entity) {
        selectedEntity = entity;
        // Resetting to TOUCH drops any handle drag in progress, so the new selection shows with
        // idle handles.
        touchState = TouchAction.TOUCH;
        invalidate();
    }

    public void setLock(boolean isLock) {
        this.locked = isLock;
    }

    public void setOnTimelineListener(TimelineListener listener) {
        timelineListener = listener;
    }

    public boolean selectEntity(TextEntity entity) {
        // Copies the second-based times into the millisecond fields the timeline uses, truncating:
        // 1.25 s becomes 1250 ms. It always returns true.
        entity.gVideoStartTime = (int) (entity.startTime * 1000);
        entity.gVideoEndTime = (int) (entity.endTime * 1000);
        selectedEntity = entity;
        invalidate();
        return true;
    }

    protected HandleSide findHandleAt(float x) {
        // Requires selectedEntity to be non-null; onTouchEvent calls this only when a selection
        // exists.
        float left = -scrollPosition * 1f + centerX + (int) ((selectedEntity.gVideoStartTime)
            * timelineScale * 1f / msecPerFrame);
        float right = left + (int) ((selectedEntity.gVideoEndTime - selectedEntity.gVideoStartTime)
            * 1f * timelineScale / msecPerFrame);
        // In the leftmost sixth of the view or right of the clip, the right handle is tested
        // first, and it also requires x past the left edge. Elsewhere the left handle wins when
        // both ranges overlap on a short clip.
        if (x <= viewWidth / 6 || x >= right) {
            if (x > left && x > right - handleTouchRange && x < right + handleTouchRange) {
                return HandleSide.RIGHT;
            }
            if (x > left - handleTouchRange && x < left + handleTouchRange) {
                return HandleSide.LEFT;
            }
        } else {
            if (x > left - handleTouchRange && x < left + handleTouchRange) {
                return HandleSide.LEFT;
            }
            if (x > right - handleTouchRange && x < right + handleTouchRange) {
                return HandleSide.RIGHT;
            }
        }
        return null;
    }

    public TextEntity getEntityAtPosition(int position) {
        if (mediaDatabase == null) {
            return null;
        }
        if (mediaDatabase.getTextList() == null) {
            return null;
        }
        TextEntity textEntity = null;
        // Both ends are inclusive here; on overlap the entity with the highest sort is returned.
        for (TextEntity clip : mediaDatabase.getTextList()) {
            if (position >= clip.gVideoStartTime && position <= clip.gVideoEndTime &&
                (textEntity == null || clip.sort > textEntity.sort)) {
                textEntity = clip;
            }
        }
        return textEntity;
    }

    public TextEntity findEntityById(int EntityID) {
        if (mediaDatabase == null) {
            return null;
        }
        if (mediaDatabase.getTextList() == null) {
            return null;
        }
        TextEntity textEntity = null;
        for (TextEntity clip : mediaDatabase.getTextList()) {
            // Returns the first entity with a matching TextId, or null if none matches.
            if (clip.TextId == EntityID) {
                return clip;
            }
        }
        return textEntity;
    }
}
