/*
 * Shows the effect clips stored in the media database as a scrollable timeline over video frame
 * thumbnails. The user can scroll it, select the clip under the centre cursor, and drag a selected
 * clip's left or right handle to trim it. onTouchEvent updates scrollPosition, curEntity,
 * touchMode and pressedSide, and onDraw reads them to paint frames, clip rectangles, the cursor
 * and the handles. Trims go through adjustEntityEdge, which bounds the moved edge by neighbouring
 * clips and a minimum length of clipMinMsec. Position, selection and trim changes are reported
 * through TimelineListener, and addEntity and removeEntity edit the database list directly.
 */
package com.obsavel.videoeditor.tool;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.util.List;

import org.dradelor.videoeditor.database.MediaDatabase;
import entity.FxSoundEntity;
import entity.FxU3DEntity;

public class FxTimelineView extends BaseTimelineView {
    /**
     * TOUCH means a plain press or scroll and SLIDE means a handle is being dragged; onDraw hides
     * the cursor during SLIDE and uses it to decide which handle is drawn on top.
     */
    private TouchAction touchMode = TouchAction.TOUCH;
    private TimelineListener timelineListener;
    /**
     * Selected clip, or null when nothing is selected, in which case no border or handles are
     * drawn.
     */
    private FxU3DEntity curEntity;
    /**
     * When true, handles are not drawn and handle drags are ignored; setLock does not redraw by
     * itself.
     */
    private boolean locked = false;

    /**
     * Callbacks to the host. Positions passed to onSeekRequested are in seconds, and the int side
     * of the trim callbacks is 0 for the left handle and 1 for the right.
     */
    public interface TimelineListener {
        void onSeekRequested(boolean fromUser, float position);
        void onEntitySelected(FxU3DEntity entity);
        void onTimelineScrolled(float position);
        void onEntityTrimmed(int side, FxU3DEntity entity);
        void onEntityReleased(int side, FxU3DEntity entity);
        void onTouchStarted(FxTimelineView view);
    }

    public FxTimelineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initHandleBitmaps("FxTimeline");
    }

    /**
     * Linear search that returns the first clip with a matching id, or null when the database or
     * its list is missing or no id matches.
     */
    public FxU3DEntity getEntityById(int id) {
        FxU3DEntity entity = null;
        if (mediaDatabase == null) {
            return null;
        } else {
            if (mediaDatabase.getFxU3DEntityList() == null) {
                return null;
            }
            for (FxU3DEntity e : mediaDatabase.getFxU3DEntityList()) {
                if (e.id == id) {
                    entity = e;
                    break;
                }
            }
        }
        return entity;
    }


    /**
     * 根据时间找到对应的片段
     */
    public FxU3DEntity getEntityAtTime(int time) {
        // Both ends are inclusive, so at a time where one clip ends and the next starts, the clip
        // earlier in the list is returned.
        if (mediaDatabase == null) {
            return null;
        } else {
            if (mediaDatabase.getFxU3DEntityList() == null) {
                return null;
            }
            for (FxU3DEntity entity : mediaDatabase.getFxU3DEntityList()) {
                if (time >= entity.gVideoStartTime && time <= entity.gVideoEndTime) {
                    return entity;
                }
            }
        }
        return null;
    }

    public FxU3DEntity selectEntityAtCursor(boolean isSelected) {
        // The cursor position is converted from timeline pixels to msec. The clip is returned even
        // when isSelected is false, but it is only stored and redrawn when isSelected is true.
        int time = timelineToMsec(scrollPosition);
        FxU3DEntity entity = getEntityAtTime(time);
        if (isSelected) {
            this.curEntity = entity;
            invalidate();
        }
        return entity;
    }

    /**
     * 清除选中效果
     */
    public void clearCurEntity() {
        curEntity = null;
        invalidate();
    }

    public boolean isLocked() {
        return locked;
    }


    /**
     * Unlike setTimelineByMsec, this redraws. When select is true and a listener is set, it
     * reports the new position and the clip under it, which may be null; curEntity is left
     * unchanged.
     */
    public void seekTo(int msec, boolean select) {
        scrollPosition = msecToTimelineF(msec);
        invalidate();
        if (!select) {
            return;
        }
        if (timelineListener != null) {
            FxU3DEntity entity = getEntityAtTime(msec);
            timelineListener.onTimelineScrolled(getTimelineF());
            timelineListener.onEntitySelected(entity);
        }
    }

    public FxU3DEntity getCurFxU3DEntity() {
        return curEntity;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing can be laid out until the database and the timeline width are known.
        if (mediaDatabase == null || timelineWidth == 0) {
            return;
        }

        int[] visibleRange = calculateVisibleRange(scrollPosition);
        setPaint(5);
        // startX is the screen x of the first visible frame slot and maxX the screen x of the
        // timeline end; both move left as scrollPosition grows.
        float startX = -scrollPosition +  centerX + visibleRange[0] * timelineScale; // 开始绘制的起点位置
        float maxX = -scrollPosition + centerX + timelineWidth; // 最大绘制位置

        if (frameBitmaps != null) {
            // The thumbnail strip is split into whole frames plus a partial remainder. For
            // example, a width of 250 with frameWidth 100 gives count 2 and remain 50, and a
            // nonzero lastFrameWidth adds one more frame. start points count frames back from the
            // end of frameBitmaps.
            int width = Math.round(maxX - startX - lastFrameWidth);
            int count = width / frameWidth;
            int remain = width % frameWidth;
            //若最后一帧边宽不为0,需要将最后一帧宽度加上
            if (lastFrameWidth > 0) {
                count++;
            }

            int start = frameBitmaps.size() - count;

            // The remainder is filled with the right-hand remain pixels of the frame before start,
            // drawn at startX, and the whole frames below are shifted right by remain to follow
            // it.
            if (Math.round(remain) > 0) {
                Bitmap bitmap = frameBitmaps.get(start-1);
                if (bitmap != null) {
                    Bitmap cutbitmap = Bitmap.createBitmap(bitmap, Math.abs(bitmap.getWidth() - remain), 0, remain, bitmap.getHeight());
                    canvas.drawBitmap(cutbitmap, startX, bitmapMargin + 0, null);
                }
            }
            if (start < 0) {
                start = 0;
            }
            for (int i = start; i < frameCount; i++) {
                int index = i - start;
                if (frameBitmaps.size() > 0 && i < frameBitmaps.size()) {
                    Bitmap bitmap = frameBitmaps.get(i);
                    if (bitmap != null) {
                        canvas.drawBitmap(bitmap, startX + Math.round(remain) + (frameWidth * index), bitmapMargin + 0, null);
                    }
                }
            }
        }
        if (mediaDatabase == null) {
            return;
        }

        //绘制片段
        float x=0,x2=0;
        List<FxU3DEntity> list = mediaDatabase.getFxU3DEntityList();
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                FxU3DEntity entity = list.get(i);

                float entityX = -scrollPosition + centerX + msecToTimelineF(entity.gVideoStartTime);
                float entityX2 = entityX + msecToTimelineF(entity.gVideoEndTime - entity.gVideoStartTime); // 片段结束位置x坐标

                // The loop stops at the first clip that begins past the timeline end, which relies
                // on the list being ordered by start time.
                if (entityX > maxX) { // 不在屏幕绘制范围内
                    break;
                }
                if (entityX2 > maxX) {
                    entity.gVideoEndTime = (int) (((maxX - entityX) * msecPerFrame) / timelineScale) + entity.gVideoStartTime;
                    entityX2 = maxX;
                }

                if (curEntity != null && entity.equals(curEntity)) {
                    setPaint(4);
                } else {
                    setPaint(0);
                }
                canvas.drawRect(entityX, bitmapMargin + 0, entityX2, timelineHeight, paint);
                // The selected clip's on-screen span is kept for the top and bottom border lines
                // drawn below.
                if (curEntity != null && entity.equals(curEntity)) {
                    x = entityX;
                    x2 = entityX2;
                }
            }
        }

        // The centre line and cursor triangle are hidden while a handle is being dragged.
        if (this.touchMode != TouchAction.SLIDE) {
            setPaint(2);
            canvas.drawBitmap(musicAxisBitmap, null, centerLineRect,null);
            canvas.drawBitmap(triangleBitmap, null, cursorRect, null);
        }

        if(!locked && curEntity !=null && (touchMode == TouchAction.CLICK
                || touchMode == TouchAction.SLIDE || touchMode == TouchAction.TOUCH)) {
            paint.setColor(seekBarLineColor);
            canvas.drawRect(x, bitmapMargin + 0, x2, bitmapMargin + 0 + 1, paint);
            canvas.drawRect(x, timelineHeight - 1, x2, timelineHeight, paint);

            // Handle positions are recomputed from curEntity and limited to maxX, and x is kept
            // from passing x2.
            x = -scrollPosition + centerX + msecToTimelineF(curEntity.gVideoStartTime);
            x2 = x + msecToTimelineF(curEntity.gVideoEndTime - curEntity.gVideoStartTime);
            if (x2 > maxX) x2 = maxX;
            if (x > x2) x = x2;
            // 拖动时最后绘制被拖动的一侧，使其位于上层
            if (this.touchMode == TouchAction.SLIDE && pressedSide == HandleSide.LEFT) {
                drawHandle(x2, false, canvas, HandleSide.RIGHT);
                drawHandle(x, true, canvas, HandleSide.LEFT);
                return;
            }
            if (this.touchMode == TouchAction.SLIDE && pressedSide == HandleSide.RIGHT) {
                drawHandle(x, false, canvas, HandleSide.LEFT);
                drawHandle(x2, true, canvas, HandleSide.RIGHT);
                return;
            }
            // 根据左侧标志的位置决定绘制顺序
            if (x <= viewWidth / 6) {
                drawHandle(x, false, canvas, HandleSide.LEFT);
                drawHandle(x2, false, canvas, HandleSide.RIGHT);
            } else {
                drawHandle(x2, false, canvas, HandleSide.RIGHT);
                drawHandle(x, false, canvas, HandleSide.LEFT);
            }
        }
    }

    /**
     * 更新片段的起始时间或结束时间
     * @param dis 偏移量 float类型
     */
    private void adjustEntityEdge (float dis) {
        // dis is a pixel delta converted to msec, and pressedSide picks whether the start or the
        // end moves. For a lone clip the start stays at or above 0 and the end within the timeline
        // length. With several clips the moved edge also stops at the neighbour found by list
        // index, so the list must be ordered by time.
        int disMsec = timelineToMsec((int)dis);
        if (mediaDatabase.getFxU3DEntityList().size() == 1) {
            if (pressedSide == HandleSide.LEFT) {
                curEntity.gVideoStartTime += disMsec;
                // Keeps at least clipMinMsec of length; e.g. with end 3000 and clipMinMsec 500, a
                // start dragged to 2800 is set back to 2500.
                if (curEntity.gVideoStartTime > curEntity.gVideoEndTime - clipMinMsec) {
                    curEntity.gVideoStartTime = curEntity.gVideoEndTime - clipMinMsec;
                }
                if (curEntity.gVideoStartTime < 0) {
                    curEntity.gVideoStartTime = 0;
                }
            } else {
                curEntity.gVideoEndTime += disMsec;
                if (curEntity.gVideoEndTime < curEntity.gVideoStartTime + clipMinMsec) {
                    curEntity.gVideoEndTime = curEntity.gVideoStartTime + clipMinMsec;
                }
                if (curEntity.gVideoEndTime > timelineToMsec(timelineWidth)) {
                    curEntity.gVideoEndTime = timelineToMsec(timelineWidth);
                }
            }
        } else if (mediaDatabase.getFxU3DEntityList().size() > 1) {
            int index = mediaDatabase.getFxU3DEntityList().indexOf(curEntity);
            if (pressedSide == HandleSide.LEFT) {
                curEntity.gVideoStartTime += disMsec;
                if (index == 0) {
                    if (curEntity.gVideoStartTime < 0) {
                        curEntity.gVideoStartTime = 0;
                    }
                } else {
                    FxU3DEntity preEntity = mediaDatabase.getFxU3DEntityList().get(index - 1);
                    // A start dragged before the previous clip's end snaps to that end, so the two
                    // clips do not overlap.
                    if (curEntity.gVideoStartTime < preEntity.gVideoEndTime) {
                        curEntity.gVideoStartTime = preEntity.gVideoEndTime;
                    }
                }
                if (curEntity.gVideoStartTime > curEntity.gVideoEndTime - clipMinMsec) {
                    curEntity.gVideoStartTime = curEntity.gVideoEndTime - clipMinMsec;
                }
            } else {
                curEntity.gVideoEndTime += disMsec;
                if (index == mediaDatabase.getFxU3DEntityList().size() - 1) {
                    if (curEntity.gVideoEndTime > timelineToMsec(timelineWidth)) {
                        curEntity.gVideoEndTime = timelineToMsec(timelineWidth);
                    }
                } else {
                    FxU3DEntity nextEntity = mediaDatabase.getFxU3DEntityList().get(index + 1);
                    if (curEntity.gVideoEndTime > nextEntity.gVideoStartTime) {
                        curEntity.gVideoEndTime = nextEntity.gVideoStartTime;
                    }
                }

                if (curEntity.gVideoEndTime < curEntity.gVideoStartTime + clipMinMsec) {
                    curEntity.gVideoEndTime = curEntity.gVideoStartTime + clipMinMsec;
                }
            }
        }
        // Final pass for any list size: repairs an inverted range and bounds the moved edge by 0
        // or durationMsec.
        if (pressedSide == HandleSide.LEFT) {
            if (curEntity.gVideoStartTime > curEntity.gVideoEndTime) {
                curEntity.gVideoStartTime = curEntity.gVideoEndTime - clipMinMsec;
            }
            if (curEntity.gVideoStartTime < 0) {
                curEntity.gVideoStartTime = 0;
            }
        } else {
            if (curEntity.gVideoEndTime < curEntity.gVideoStartTime) {
                curEntity.gVideoEndTime = curEntity.gVideoStartTime + clipMinMsec;
            }
            if (curEntity.gVideoEndTime > durationMsec) {
                curEntity.gVideoEndTime = durationMsec;
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean consumed = true;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A new press stops inertial scrolling, and the parent is asked not to intercept
                // the gesture until release.
                resetInertia();
                if (timelineListener != null) {
                    timelineListener.onTouchStarted(this);
                }
                getParent().requestDisallowInterceptTouchEvent(true);
                // timelineMinX holds the last seen finger x, and MOVE measures its delta from it.
                timelineMaxX = timelineMinX = event.getX();
                // 选中片段时判断是否按在左右标志上
                if (curEntity != null) {
                    pressedSide = getHandleAt(event.getX());
                    if (pressedSide != null) {
                        consumed = true;
                        touchMode = TouchAction.SLIDE;
                    } else {
                        consumed = true;
                        touchMode = TouchAction.TOUCH;
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:{
                float curx = event.getX();
                float disx = curx - timelineMinX;
                Logger.info("TimelineView", "timeline===curx=" + curx + "===disx===" + disx + "===lastx===" + timelineMinX+ "===");
                // Negligible moves are dropped without updating timelineMinX, so small deltas
                // accumulate until they are large enough to count.
                if (Math.abs(disx) < 0.01) {
                    return true;
                }
                initInertiaOnMove(disx);
                // 未拖动标志时，移动时间轴
                if (touchMode == TouchAction.TOUCH || touchMode == TouchAction.CLICK) {
                    // Scrolling deselects the clip; scrollPosition moves opposite to the finger
                    // and is held between 0 and timelineWidth.
                    curEntity = null;
                    scrollPosition -= disx;
                    if (scrollPosition < 0) {
                        scrollPosition = 0;
                    } else if (scrollPosition > timelineWidth) {
                        scrollPosition = timelineWidth;
                    }
                } else if (touchMode == TouchAction.SLIDE && curEntity != null) {
                    if (locked) {
                        return true;
                    }
                    // 手指靠近屏幕左边缘并向左移动时
                    if (curx < sideGapWidth && disx < 0) {
                        if (scrollPosition >= smallGapWidth) {
                            float rate = (sideGapWidth - curx) / sideGapWidth;
                            scrollPosition -= smallGapWidth * rate;
                            disx = disx - smallGapWidth * rate;
                        } else {
                            disx = disx - scrollPosition;
                            scrollPosition = 0;
                        }
                    } else if (curx > (displayMetrics.widthPixels - sideGapWidth) && disx > 0) {
                        // 手指靠近屏幕右边缘并向右移动时
                        if (scrollPosition + smallGapWidth > timelineWidth) {
                            disx = disx + (timelineWidth - scrollPosition);
                            scrollPosition = timelineWidth;
                        } else {
                            float rate = (sideGapWidth - (displayMetrics.widthPixels - curx)) / sideGapWidth;
                            scrollPosition += smallGapWidth * rate;
                            disx = disx + smallGapWidth * rate;
                        }
                    }
                    adjustEntityEdge(disx);
                    if (timelineListener != null) {
                        // 0 reports the left handle and 1 the right.
                        timelineListener.onEntityTrimmed(pressedSide == HandleSide.LEFT?0:1, curEntity);
                    }
                }
                invalidate();
                timelineMinX = curx;
                // 外部回调
                if (timelineListener != null && touchMode != TouchAction.SLIDE) {
                    FxU3DEntity entity = getEntityAtTime(timelineToMsec(scrollPosition));
                    timelineListener.onTimelineScrolled(getTimeline());
                    timelineListener.onEntitySelected(entity);
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Releasing a handle drag reports the final trim and returns to TOUCH; pressedSide
                // keeps its value until the next press.
                if (touchMode == TouchAction.SLIDE && curEntity != null) {
                    timelineListener
                            .onEntityReleased(pressedSide == HandleSide.LEFT ? 0 : 1, curEntity);
                    touchMode = TouchAction.TOUCH;
                } else {
                    timelineMinX = 0;
                    event.getX();
                    pressedSide = null;
                    touchMode = TouchAction.TOUCH;
                    // When the timeline is at rest, the clip under the cursor becomes selected and
                    // a seek is requested in seconds (msec / 1000); otherwise inertial scrolling
                    // is started.
                    if (!isFastScrolling()) {
                        // 当时间轴静止时触发seekTo事件
                        int msec = timelineToMsec(scrollPosition);
                        curEntity = getEntityAtTime(msec);
                        if (timelineListener != null) {
                            timelineListener.onSeekRequested(false, msec / 1000.0f);
                        }
                    } else {
                        startFastScroll();
                    }
                }
                invalidate();
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
        }
        return consumed;
    }

    @Override
    protected void onScrollStateChanged(boolean isTouchUp) {
        // Reports the position and the clip under the cursor. Only when fastScrolling is set and
        // isTouchUp is true does it also select that clip and request a seek in seconds.
        if (timelineListener != null) {
            int msec = timelineToMsec(scrollPosition);
            FxU3DEntity entity = getEntityAtTime(msec);
            // 外部回调
            timelineListener.onTimelineScrolled(getTimeline());
            timelineListener.onEntitySelected(entity);
            Logger.info("TimelineView", "FxTimelineView.refreshUI isDoingInertiaMoving:" + fastScrolling + " isUp:" + isTouchUp);
            if (fastScrolling && isTouchUp) {
                curEntity = entity;
                timelineListener.onSeekRequested(false, msec / 1000f);
            }
        }
    }

    public void setCurFxU3DEntity(FxU3DEntity curEntity) {
        // Resetting touchMode to TOUCH ends any drag state so the handles are drawn normally.
        this.curEntity = curEntity;
        this.touchMode = TouchAction.TOUCH;
        invalidate();
    }

    public void setLock(boolean locked) {
        this.locked = locked;
    }

    /**
     * 设置侦听器
     * @param listener 侦听器
     */
    public void setOnTimelineListener(TimelineListener listener) {
        this.timelineListener = listener;
    }

    /**
     * 设置时间线播放位置
     * @param msec 时间
     */
    @Override
    public void setTimelineByMsec(int msec) {
        Logger.info("Music", "TimelineView setTimelineByMsec msec:"+msec+" startTimeline:"+scrollPosition);

        // Only moves scrollPosition: there is no redraw and no callback, unlike seekTo.
        scrollPosition = msecToTimelineF(msec);

        Logger.info("Music", "TimelineView setTimelineByMsec startTimeline:"+scrollPosition);
    }

    /**
     * 添加片段
     * @param entity 片段数据
     */
    public boolean addEntity(FxU3DEntity entity){
        if (mediaDatabase == null) { // 当数据源为null
            return false;
        }

        // The new clip starts at the cursor time and is added first, so its list index can be used
        // to find the next clip.
        entity.gVideoStartTime = getMsecForTimeline();
        mediaDatabase.addFxU3DEntity(entity);
        seekTo(entity.gVideoStartTime, false);

        int index = mediaDatabase.getFxU3DEntityList().indexOf(entity); // 在数据集合中的索引
        int totalMsec = timelineToMsec(timelineWidth); // 时间轴时间
        // 片段是唯一的或位于集合末尾
        if (mediaDatabase.getFxU3DEntityList().size() == 1
                || index == mediaDatabase.getFxU3DEntityList().size() - 1) {
            // 剩余空间过小，不允许操作
            if ((totalMsec - getMsecForTimeline()) < clipMinMsec) {
                // With less than clipMinMsec left before the timeline end, the clip is taken out
                // of the list again.
                mediaDatabase.getFxU3DEntityList().remove(entity);
                return false;
            }
            // 预留的片段空间足够容纳一个新的片段
            else {
                // The end is the start plus the clip's own duration, cut at the timeline end.
                entity.gVideoEndTime = entity.gVideoStartTime + entity.duration;
                if (entity.gVideoEndTime > totalMsec) {
                    entity.gVideoEndTime = totalMsec;
                }
            }
        } else {
            // When a later clip follows in the list, the gap up to its start must be at least
            // clipMinMsec, and that start bounds the new end.
            FxU3DEntity nextEntity = mediaDatabase.getFxU3DEntityList().get(index + 1);
            // 剩余空间过小，不允许操作
            if ((nextEntity.gVideoStartTime - getMsecForTimeline()) < clipMinMsec) {
                mediaDatabase.getFxU3DEntityList().remove(entity);
                return false;
            } else {
                entity.gVideoEndTime = entity.gVideoStartTime + entity.duration;
                if (entity.gVideoEndTime > nextEntity.gVideoStartTime) {
                    entity.gVideoEndTime = nextEntity.gVideoStartTime;
                }
            }
        }
        Logger.info("TimelineView", "addFxU3DEntity="+entity.gVideoStartTime+"---"+entity.gVideoEndTime+"---"+entity.duration);

        // Seconds copies of the msec range.
        entity.startTime = entity.gVideoStartTime/1000.0f;
        entity.endTime = entity.gVideoEndTime/1000.0f;

        // FxSound 位置设置
        if (entity.u3dFxSoundArr.size() > 0) { // 有音效数据
            // Each sound starts fxStartTime after the clip start. Looping sounds run to the clip
            // end; others last end_time - start_time but never past the clip end. For example, a
            // clip at 2000–5000 with fxStartTime 500 and a 4000 span gives 2500–6500, cut to
            // 2500–5000.
            for (FxSoundEntity fxSoundEntity : entity.u3dFxSoundArr) {
                fxSoundEntity.gVideoStartTime = entity.gVideoStartTime + fxSoundEntity.fxStartTime;
                if (fxSoundEntity.isLoop) { //循环播放
                    fxSoundEntity.gVideoEndTime = entity.gVideoEndTime;
                }
                else { // 按配置的时长播放
                    fxSoundEntity.gVideoEndTime = fxSoundEntity.gVideoStartTime
                            + (fxSoundEntity.end_time - fxSoundEntity.start_time);
                    // 超出了特效时长，设置为与特效时长一致
                    if (fxSoundEntity.gVideoEndTime > entity.gVideoEndTime) {
                        fxSoundEntity.gVideoEndTime = entity.gVideoEndTime;
                    }
                }
            }
        }

        // fxCount is incremented before use, so the id is one more than the count before the call;
        // sort takes fxSort before it is incremented.
        mediaDatabase.fxCount++;
        entity.id = mediaDatabase.fxCount;
        entity.sort = mediaDatabase.fxSort;
        mediaDatabase.fxSort++;

        // The added clip becomes the selection.
        curEntity = entity;
        invalidate();
        return true;
    }

    public void removeEntity(FxU3DEntity entity) {
        if (mediaDatabase == null) {
            return;
        }
        if (mediaDatabase.getFxU3DEntityList() == null) {
            return;
        }
        // The selection is cleared even when the removed clip was not the selected one.
        mediaDatabase.getFxU3DEntityList().remove(entity);
        curEntity = null;
        touchMode = TouchAction.TOUCH;
        invalidate();
    }


    /**
     * 根据屏幕的x坐标，获取出手指的位置处于识别的哪个区域
     * @param touchX 手指的触摸x坐标
     * @return 哪个区域（LEFT ,RIGHT）
     */
    protected HandleSide getHandleAt(float touchX) {
        // Screen x of the selected clip's start and end, computed as in onDraw.
        float x = -scrollPosition + centerX + msecToTimelineF(curEntity.gVideoStartTime);
        float x2 = x + msecToTimelineF(curEntity.gVideoEndTime - curEntity.gVideoStartTime);

        // 触摸点位于左侧六分之一区域内或片段结束位置之后
        if ((touchX <= viewWidth / 6) || (touchX >= x2)) {
            if (touchX > x && touchX > x2 - handleTouchRange && touchX < x2 + handleTouchRange) {
                return HandleSide.RIGHT;
            }
            if (touchX > x - handleTouchRange && touchX < x + handleTouchRange) {
                return HandleSide.LEFT;
            }
        } else {
            // 先判断左侧标志，再判断右侧标志
            if (touchX > x - handleTouchRange && touchX < x + handleTouchRange) {
                return HandleSide.LEFT;
            } else if (touchX > x2 - handleTouchRange && touchX < x2 + handleTouchRange) {
                return HandleSide.RIGHT;
            }
        }
        return null;
    }
}
