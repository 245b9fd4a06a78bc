/*
 * Draws an audio timeline: frame thumbnails, one rectangle per entry of mediaDatabase's sound
 * list, and a fixed centre cursor whose time follows scrollPosition. A drag either scrolls the
 * timeline or, when ACTION_DOWN lands on an edge handle of the selected clip, trims that edge
 * through trimSoundEdge, scrolling on its own when the finger is near a screen side.
 * curSoundEntity is the selection shared by drawing, hit testing, trimming and the add and remove
 * methods, and touchMode, set on ACTION_DOWN, decides what later moves do. isEditing keeps
 * scrolling inside the selected clip and hides the handles, and results reach the owner through
 * TimelineListener.
 */
package com.obsavel.videoeditor.tool;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.util.ArrayList;

import com.obsavel.videoeditor.entity.MediaClipEntity;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.SoundEntity;

public class MusicTimelineView extends BaseTimelineView {
    /**
     * Set on ACTION_DOWN and read by later moves and by drawing: SLIDE means an edge of the
     * selected clip is being dragged. Release, setCurSoundEntity, clearSounds and
     * removeSoundEntity reset it to TOUCH.
     */
    private TouchAction touchMode = TouchAction.TOUCH;
    /**
     * Selected clip, possibly null. hitTestEdge and trimSoundEdge read its times without a check
     * because they are only reached when it is set; the other readers check it first.
     */
    private SoundEntity curSoundEntity;
    /**
     * While true, a drag cannot drop the selection, scrolling stays inside the selected clip, the
     * selected rectangle is drawn only up to the cursor, no handles are drawn or hit-tested, and
     * release never starts a fling.
     */
    public boolean isEditing = false;
    /**
     * Set by setLock. It blocks edge trimming in ACTION_MOVE and hides the handles, but scrolling
     * still works.
     */
    private boolean locked = false;
    private TimelineListener listener;

    /**
     * Callbacks to the owner. onSeek receives seconds (milliseconds / 1000), and the trim
     * callbacks receive 0 for the left edge and 1 for the right. onSoundTrimStart fires on every
     * trimming move, not just the first one.
     */
    public interface TimelineListener {
        void onTimelineTouched(MusicTimelineView view);
        void onTimelineChanged(int playingMsec);
        void onSoundSelected(SoundEntity sound);
        void onSeek(boolean from_user, float progress);
        void onSoundTrimStart(int position, SoundEntity sound);
        void onSoundTrimEnd(int position, SoundEntity sound);
    }

    public MusicTimelineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initHandleBitmaps("MusicTimeline");
    }

    /**
     * Moves the pressed edge of curSoundEntity by offset pixels, converted to milliseconds, then
     * clamps it. The left edge may not go below 0 or the previous clip's end, and must stay at
     * least clipMinMsec before the end. The right edge may not pass the timeline end or the next
     * clip's start, and must stay at least clipMinMsec after the start. Neighbours are taken by
     * list index, so the list order must match timeline order. With an empty list only the final
     * pass runs.
     */
    private void trimSoundEdge(float offset) {
        int offsetMsec = timelineToMsec((int) offset);
        if (mediaDatabase.getSoundList().size() == 1) {
            if (pressedSide == HandleSide.LEFT) {
                curSoundEntity.gVideoStartTime += offsetMsec;
                // For example, with an end of 5000 and clipMinMsec 1000, a start dragged to 6000
                // is pulled back to 4000. The 0 clamp runs afterwards, so it wins when the end is
                // under clipMinMsec.
                if(curSoundEntity.gVideoStartTime > curSoundEntity.gVideoEndTime - clipMinMsec) {
                    curSoundEntity.gVideoStartTime = curSoundEntity.gVideoEndTime - clipMinMsec;
                }
                if(curSoundEntity.gVideoStartTime < 0) {
                    curSoundEntity.gVideoStartTime = 0;
                }
            }
            else {
                curSoundEntity.gVideoEndTime += offsetMsec;
                if(curSoundEntity.gVideoEndTime < curSoundEntity.gVideoStartTime + clipMinMsec) {
                    curSoundEntity.gVideoEndTime = curSoundEntity.gVideoStartTime + clipMinMsec;
                }
                if(curSoundEntity.gVideoEndTime > timelineToMsec(timelineWidth)) {
                    curSoundEntity.gVideoEndTime = timelineToMsec(timelineWidth);
                }
            }
        } else if (mediaDatabase.getSoundList().size() > 1) {
            // Index in the sound list. The clips at position - 1 and position + 1 are the
            // neighbours that bound the drag.
            int position = mediaDatabase.getSoundList().indexOf(curSoundEntity);
            if (pressedSide == HandleSide.LEFT) {
                curSoundEntity.gVideoStartTime += offsetMsec;
                if (position == 0) {
                    if (curSoundEntity.gVideoStartTime  < 0) {
                        curSoundEntity.gVideoStartTime  = 0;
                    }
                } else {
                    SoundEntity leftAtom = mediaDatabase.getSoundList().get(position - 1);
                    if (curSoundEntity.gVideoStartTime  < leftAtom.gVideoEndTime) {
                        curSoundEntity.gVideoStartTime  = leftAtom.gVideoEndTime;
                    }
                }
                // The minimum-length clamp runs after the neighbour clamp, so it takes precedence
                // over the neighbour bound. The right side below does the same.
                if(curSoundEntity.gVideoStartTime > curSoundEntity.gVideoEndTime-clipMinMsec) {
                    curSoundEntity.gVideoStartTime = curSoundEntity.gVideoEndTime-clipMinMsec;
                }
            } else {
                curSoundEntity.gVideoEndTime += offsetMsec;
                if (position ==  mediaDatabase.getSoundList().size()-1) {
                    if (curSoundEntity.gVideoEndTime > timelineToMsec(timelineWidth)) {
                        curSoundEntity.gVideoEndTime = timelineToMsec(timelineWidth);
                    }
                } else {
                    SoundEntity rightAtom = mediaDatabase.getSoundList().get(position + 1);
                    if (curSoundEntity.gVideoEndTime > rightAtom.gVideoStartTime) {
                        curSoundEntity.gVideoEndTime = rightAtom.gVideoStartTime;
                    }
                }
                if(curSoundEntity.gVideoEndTime < curSoundEntity.gVideoStartTime + clipMinMsec) {
                    curSoundEntity.gVideoEndTime = curSoundEntity.gVideoStartTime + clipMinMsec;
                }
            }
        }

        // Final pass for every list size. It keeps the start from passing the end or going
        // negative, and keeps the end within durationMsec, a separate limit from the
        // timelineWidth-based one used above.
        if (pressedSide == HandleSide.LEFT) {
            if (curSoundEntity.gVideoStartTime > curSoundEntity.gVideoEndTime) {
                curSoundEntity.gVideoStartTime = curSoundEntity.gVideoEndTime - clipMinMsec;
            }
            if (curSoundEntity.gVideoStartTime < 0) {
                curSoundEntity.gVideoStartTime = 0;
            }
        } else {
            if (curSoundEntity.gVideoEndTime < curSoundEntity.gVideoStartTime) {
                curSoundEntity.gVideoEndTime = curSoundEntity.gVideoStartTime + clipMinMsec;
            }
            if (curSoundEntity.gVideoEndTime > durationMsec) {
                curSoundEntity.gVideoEndTime = durationMsec;
            }
        }
    }

    /**
     * Returns the handle of curSoundEntity that lies within handleTouchRange pixels of x, or null.
     * Time 0 sits at centerX - scrollPosition, and clip times convert to pixels as msec *
     * timelineScale / msecPerFrame. When the two handle zones overlap, the right edge wins if x is
     * in the left sixth of the view or at or past the end; otherwise the left edge wins. onDraw
     * uses a similar left-sixth test to choose which handle it draws on top.
     */
    protected HandleSide hitTestEdge(float x) {
        final float centerTimelineX = -scrollPosition + centerX;
        float startTimelineX = (int) (curSoundEntity.gVideoStartTime * timelineScale * 1.0f / msecPerFrame) + centerTimelineX;
        float endTimelineX = (int) ((curSoundEntity.gVideoEndTime - curSoundEntity.gVideoStartTime) * 1.0f * timelineScale / msecPerFrame) + startTimelineX;
        if (x <= viewWidth / 6 || x >= endTimelineX) {
            // The x > startTimelineX condition stops a touch left of the start from grabbing the
            // right edge of a very short clip.
            if (x > startTimelineX && x > endTimelineX - handleTouchRange && x < endTimelineX + handleTouchRange) {
                return HandleSide.RIGHT;
            }
            if (x > startTimelineX - handleTouchRange && x < startTimelineX + handleTouchRange) {
                return HandleSide.LEFT;
            }
            return null;
        }

        if (x > startTimelineX - handleTouchRange && x < startTimelineX + handleTouchRange) {
            return HandleSide.LEFT;
        }
        if (x > endTimelineX - handleTouchRange && x < endTimelineX + handleTouchRange) {
            return HandleSide.RIGHT;
        }
        return null;
    }

    /**
     * Returns the first clip in list order whose inclusive range contains msec, so at a shared
     * boundary the clip listed earlier wins. Returns null when there is no database, no list or no
     * match.
     */
    public SoundEntity findSoundAt(int msec) {
        if (mediaDatabase == null) {
            return null;
        }
        if (mediaDatabase.getSoundList() == null) {
            return null;
        }
        for (SoundEntity sound : mediaDatabase.getSoundList()) {
            if (msec >= sound.gVideoStartTime && msec <= sound.gVideoEndTime) {
                return sound;
            }
        }
        return null;
    }

    /**
     * Returns {min, max} in milliseconds that the clip's edges may be dragged to: the previous
     * clip's end (or 0) and the next clip's start (or the timeline end). With one clip that is 0
     * to the timeline end. With an empty list, the clip's own start and end come back unchanged.
     */
    public int[] getSoundBounds(SoundEntity sound) {
        int[] bounds = {sound.gVideoStartTime, sound.gVideoEndTime};
        if (mediaDatabase.getSoundList().size() == 1) {
            bounds[0] = 0;
            bounds[1] = timelineToMsec(timelineWidth);
        } else if (mediaDatabase.getSoundList().size() > 1) {
            int position = mediaDatabase.getSoundList().indexOf(sound);
            if (position == 0) {
                bounds[0] = 0;
            } else {
                SoundEntity leftAtom = mediaDatabase.getSoundList().get(position - 1);
                bounds[0] = leftAtom.gVideoEndTime;
            }
            if (position == mediaDatabase.getSoundList().size() - 1) {
                bounds[1] = timelineToMsec(timelineWidth);
            } else {
                SoundEntity rightAtom = mediaDatabase.getSoundList().get(position + 1);
                bounds[1] = rightAtom.gVideoStartTime;
            }
        }
        return bounds;
    }

    /**
     * Finds the clip under the centre cursor. With select true it also becomes the selection, and
     * that selection is null when the cursor is over a gap.
     */
    public SoundEntity getSoundAtCursor(boolean select) {
        int msec = timelineToMsec(scrollPosition);
        SoundEntity sound = findSoundAt(msec);
        if (select) {
            curSoundEntity = sound;
            invalidate();
        }

        return sound;
    }

    public void clearCurSoundEntity() {
        // While editing, the selection is kept.
        if (isEditing == false) {
            curSoundEntity = null;
            invalidate();
        }
    }

    public boolean isLocked(){
        return locked;
    }

    /**
     * Moves the cursor to _msec. While editing a selected clip, a time earlier than clipMinMsec
     * after the clip's start is ignored outright rather than clamped.
     */
    public void scrollToTime(int _msec, boolean fromUser) {
        if (isEditing && curSoundEntity != null) {
            if (_msec < curSoundEntity.gVideoStartTime + clipMinMsec) {
                return;
            }
        }

        // Converts milliseconds to pixels. For example, 2500 ms at 100 ms per frame and scale 10
        // gives 250.
        scrollPosition = (int) (_msec * 1.0f / msecPerFrame * timelineScale);
        invalidate();

        // Only user-driven changes are reported, so programmatic seeks do not echo back to the
        // listener.
        if (!fromUser) {
            return;
        }
        if (listener != null) {
            SoundEntity curSelected = findSoundAt(_msec);
            listener.onTimelineChanged(getTimeline());
            listener.onSoundSelected(curSelected);
        }
    }

    public SoundEntity getCurSoundEntity() {
        return curSoundEntity;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn until the database is attached and the timeline has a width.
        if (mediaDatabase == null || timelineWidth == 0)
            return;
        int[] visibleRange = calculateVisibleRange(scrollPosition);
        setPaint(5);
        final float centerTimelineX = -scrollPosition + centerX;
        // endTimelineX is where the timeline's last pixel lands on screen. startTimelineX is
        // shifted by visibleRange[0] from calculateVisibleRange.
        float startTimelineX = centerTimelineX + visibleRange[0] * timelineScale;
        float endTimelineX = -scrollPosition + centerX + timelineWidth;

        if (frameBitmaps != null) {
            // Thumbnails are right-aligned to the timeline end. The code counts the whole
            // frameWidth tiles that fit in the span after lastFrameWidth and draws the remainder
            // as a slice. For example, span 1050, lastFrameWidth 0, frameWidth 100 and 12 bitmaps
            // give 10 tiles from index 2, plus the right 50 px of bitmap 1.
            int visibleBitmapCount = Math.round(endTimelineX - startTimelineX - lastFrameWidth)  / frameWidth;
            if (lastFrameWidth > 0)
                visibleBitmapCount += 1;
            float widthLeft = Math.round(endTimelineX - startTimelineX - lastFrameWidth) % frameWidth ;
            int firstVisibleBitmapIndex = frameBitmaps.size() - visibleBitmapCount;
            Bitmap itemBmp;

            int _lastFrameWidth = Math.round(widthLeft);
            // The partial slice is cut from the right side of the bitmap just before the first
            // whole tile and drawn at the left edge. The whole tiles then start _lastFrameWidth
            // pixels further right.
            if (_lastFrameWidth > 0) {
                firstVisibleBitmapIndex -= 1;
                itemBmp = frameBitmaps.get(firstVisibleBitmapIndex);
                firstVisibleBitmapIndex += 1;
                Bitmap tmp;
                if (itemBmp != null) {
                    tmp = Bitmap.createBitmap(itemBmp, Math.abs(itemBmp.getWidth()
                                    - _lastFrameWidth), 0,
                            _lastFrameWidth, itemBmp.getHeight());
                    canvas.drawBitmap(tmp, startTimelineX, bitmapMargin + 0, null);
                }
            }

            // Stops the index going negative when more tiles fit than there are bitmaps.
            if (firstVisibleBitmapIndex < 0)
                firstVisibleBitmapIndex = 0;
            for (int k = firstVisibleBitmapIndex; k < frameCount; k++) {
                if (frameBitmaps.size() > 0 && k < frameBitmaps.size()) {
                    itemBmp = frameBitmaps.get(k);
                    if (itemBmp != null) {
                        canvas.drawBitmap(itemBmp,
                                startTimelineX + _lastFrameWidth + frameWidth
                                        * (k - firstVisibleBitmapIndex),
                                bitmapMargin + 0, null);
                    }
                }
            }
        }

        // sound clip rectangles; startX/endX keep the selected clip
        float startX = 0;
        float endX = 0;
        if (mediaDatabase != null && mediaDatabase.getSoundList() != null) {
            ArrayList<SoundEntity> sounds = mediaDatabase.getSoundList();
            for (int i = 0; i < sounds.size(); i++) {
                SoundEntity curSound = sounds.get(i);
                float soundStartX = centerTimelineX +  (int)(curSound.gVideoStartTime * timelineScale * 1.0f / msecPerFrame);
                float soundEndX = soundStartX + (int)((curSound.gVideoEndTime - curSound.gVideoStartTime) * 1.0f * timelineScale / msecPerFrame);
                // The list is read in order, so the first clip that starts beyond the timeline end
                // stops the loop.
                if (soundStartX > endTimelineX) {
                    break;
                }

                // Drawing also writes back: a clip reaching past the timeline end has its stored
                // gVideoEndTime shortened to fit.
                if (soundEndX > endTimelineX) {
                    curSound.gVideoEndTime = (int) ((endTimelineX - soundStartX) * msecPerFrame / timelineScale) + curSound.gVideoStartTime;
                    soundEndX = endTimelineX;
                }

                if (curSoundEntity != null && curSound.equals(curSoundEntity)) {
                    setPaint(4);
                    // While editing, the selected clip is drawn only up to the cursor line.
                    if (isEditing) {
                        soundEndX = centerX;
                    }
                } else {
                    setPaint(0);
                }
                canvas.drawRect(soundStartX, bitmapMargin + 0, soundEndX, timelineHeight, paint);
                if (curSoundEntity != null && curSound.equals(curSoundEntity)) {
                    startX = soundStartX;
                    endX = soundEndX;
                }
            }
        }

        // The cursor and the centre axis are hidden while an edge is being dragged.
        if (touchMode != TouchAction.SLIDE) {
            setPaint(2);
            canvas.drawBitmap(musicAxisBitmap, null, centerLineRect, null);
            canvas.drawBitmap(triangleBitmap, null, cursorRect, null);
        }

        // No border or handles are drawn while locked or editing.
        if (locked || isEditing)
            return;

        if (curSoundEntity != null && (touchMode == TouchAction.CLICK
                || touchMode == TouchAction.SLIDE || touchMode == TouchAction.TOUCH)) {
            // Draws 1-pixel lines along the top and bottom of the selected rectangle.
            paint.setColor(seekBarLineColor);
            canvas.drawRect(startX, bitmapMargin + 0, endX, bitmapMargin + 0 + 1, paint);
            canvas.drawRect(startX, timelineHeight - 1, endX, timelineHeight, paint);
            final float centerTimelineXx = -scrollPosition + centerX;
            // Handle positions are recomputed from the clip's times, with the end capped at the
            // timeline end and the start not past the end.
            float startXx = centerTimelineXx +  (int)(curSoundEntity.gVideoStartTime * timelineScale * 1.0f / msecPerFrame);
            float endXx = startXx + (int)((curSoundEntity.gVideoEndTime - curSoundEntity.gVideoStartTime) * 1.0f * timelineScale / msecPerFrame);
            if (endXx > endTimelineX) {
                endXx = endTimelineX;
            }
            if (startXx > endXx) {
                startXx = endXx;
            }

            // The handle drawn last is on top. That is the one being dragged, or otherwise the one
            // chosen by a left-sixth test.
            if (touchMode == TouchAction.SLIDE && pressedSide == HandleSide.LEFT) {
                drawHandle(endXx, false, canvas, HandleSide.RIGHT);
                drawHandle(startXx, true, canvas, HandleSide.LEFT);
            } else if (touchMode == TouchAction.SLIDE && pressedSide == HandleSide.RIGHT) {
                drawHandle(startXx, false, canvas, HandleSide.LEFT);
                drawHandle(endXx, true, canvas, HandleSide.RIGHT);
            } else {
                if (startXx <= viewWidth / 6) {
                    drawHandle(startXx, false, canvas, HandleSide.LEFT);
                    drawHandle(endXx, false, canvas, HandleSide.RIGHT);
                } else {
                    drawHandle(endXx, false, canvas, HandleSide.RIGHT);
                    drawHandle(startXx, false, canvas, HandleSide.LEFT);
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                resetInertia();
                if (listener != null) {
                    listener.onTimelineTouched(this);
                }
                // Stops parent views from taking the gesture until release, when interception is
                // allowed again.
                getParent().requestDisallowInterceptTouchEvent(true);
                // timelineMinX holds the last x seen, and each move is measured from it.
                timelineMaxX = timelineMinX = event.getX();

                // touchMode only changes here when not editing and a clip is selected; otherwise
                // it keeps its previous value.
                if (isEditing == false && curSoundEntity != null) {
                    pressedSide = hitTestEdge(event.getX());
                    if (pressedSide != null)
                        touchMode = TouchAction.SLIDE;
                    else
                        touchMode = TouchAction.TOUCH;
                }
                break;

            case MotionEvent.ACTION_MOVE:
                float curX = event.getX();
                float disx = curX - timelineMinX;
                Logger.info("TimelineView", "MusicTimelineView.onMove===disx:" + disx +
                        " curx:" + curX + " lastx:" + timelineMinX + " startTimeline:" + scrollPosition);

                // Moves under 0.01 px are dropped without updating timelineMinX, so they add up
                // into the next move.
                if (Math.abs(disx) < 0.01) {
                    break;
                }

                initInertiaOnMove(disx);
                if (touchMode == TouchAction.TOUCH || touchMode == TouchAction.CLICK) {
                    if (isEditing == false) {
                        // A scrolling drag outside editing drops the selection; release picks it
                        // again.
                        curSoundEntity = null;
                    }
                    if (isEditing && curSoundEntity != null) {
                        // While editing, the scroll is applied only if the new cursor time stays
                        // between clipMinMsec after the clip's start and 10 ms before its end;
                        // otherwise the move is ignored. Dragging right lowers scrollPosition.
                        int scrollPosition = timelineToMsec(this.scrollPosition - disx);
                        if (scrollPosition >= curSoundEntity.gVideoStartTime + clipMinMsec
                            && scrollPosition <= curSoundEntity.gVideoEndTime - 10) {
                            this.scrollPosition -= disx;
                        }
                    } else {
                        this.scrollPosition -= disx;
                    }
                    // Keeps scrollPosition within 0..timelineWidth pixels.
                    if (this.scrollPosition < 0) {
                        this.scrollPosition = 0;
                    } else if (this.scrollPosition > timelineWidth) {
                        this.scrollPosition = timelineWidth;
                    }
                } else if (touchMode == TouchAction.SLIDE && curSoundEntity != null) {
                    if (locked) {
                        // A locked view leaves here before invalidate and before timelineMinX is
                        // updated.
                        break;
                    }
                    // Near a screen side the timeline scrolls by itself, and the same amount is
                    // added to disx so the edge keeps pace with the finger. rate grows toward the
                    // side: with sideGapWidth 100 and the finger at x 25, rate is 0.75.
                    if (curX < sideGapWidth && disx < 0) {
                        if (scrollPosition >= smallGapWidth) {
                            float rate = (sideGapWidth - curX) / sideGapWidth;
                            scrollPosition -= smallGapWidth * rate;
                            disx -= smallGapWidth * rate;
                        } else {
                            // Near the start, only the remaining scrollPosition is used, and
                            // scrolling stops at 0.
                            disx -= scrollPosition;
                            scrollPosition = 0;
                        }
                    } else if (curX > displayMetrics.widthPixels - sideGapWidth && disx > 0) {
                        // At the far end, scrolling stops at timelineWidth.
                        if (scrollPosition + smallGapWidth > timelineWidth) {
                            disx += timelineWidth - scrollPosition;
                            scrollPosition = timelineWidth;
                        } else {
                            float rate = (sideGapWidth - displayMetrics.widthPixels + curX) / sideGapWidth;
                            scrollPosition += smallGapWidth * rate;
                            disx += smallGapWidth * rate;
                        }
                    }
                    trimSoundEdge(disx);
                    if (listener != null) {
                        listener.onSoundTrimStart(pressedSide == HandleSide.LEFT ? 0 : 1, curSoundEntity);
                    }
                }
                invalidate();

                timelineMinX = curX;
                // During a trim the cursor time does not change, so nothing is reported.
                if (listener != null && touchMode != TouchAction.SLIDE) {
                    int playingMsec = timelineToMsec(scrollPosition);
                    SoundEntity curSelected = findSoundAt(playingMsec);
                    listener.onTimelineChanged(getTimeline());
                    listener.onSoundSelected(curSelected);
                }
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // The end of a trim is reported with the edge that was dragged.
                if (touchMode == TouchAction.SLIDE && curSoundEntity != null) {
                    if (listener != null) {
                        listener.onSoundTrimEnd(pressedSide == HandleSide.LEFT ? 0 : 1, curSoundEntity);
                    }
                    touchMode = TouchAction.TOUCH;
                } else {
                    timelineMinX = 0;
                    pressedSide = null;
                    touchMode = TouchAction.TOUCH;
                    float fingerX = event.getX();
                    // Outside editing, a fast drag continues as a fling. Otherwise the clip under
                    // the cursor becomes the selection and a seek is reported in seconds, so 2500
                    // ms is sent as 2.5.
                    if (isEditing == false && isFastScrolling()) {
                        startFastScroll();
                    } else {
                        int playingMsec = timelineToMsec(scrollPosition);
                        curSoundEntity = findSoundAt(playingMsec);
                        if (listener != null) {
                            listener.onSeek(false, playingMsec / 1000.0f);
                        }
                    }
                }
                invalidate();
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
        }
        // Every event is consumed.
        return true;
    }

    @Override
    protected void onScrollStateChanged(boolean isUp) {
        if (listener != null) {
            int playingMsec = timelineToMsec(scrollPosition);
            SoundEntity curSelected = findSoundAt(playingMsec);
            listener.onTimelineChanged(getTimeline());
            listener.onSoundSelected(curSelected);
            Logger.info("TimelineView", "MusicTimelineView.refreshUI isDoingInertiaMoving:"+
                    fastScrolling+" isUp:"+isUp);
            if (isUp) {
                curSoundEntity = curSelected;
                listener.onSeek(false, playingMsec / 1000.0f);
            }

        }
    }

    public void setCurSoundEntity(SoundEntity sound) {
        curSoundEntity = sound;
        // Resetting touchMode stops an earlier SLIDE state from carrying over to the new
        // selection.
        touchMode = TouchAction.TOUCH;
        invalidate();
    }

    public void setLock(boolean lock) {
        locked = lock;
    }

    public void setOnTimelineListener(TimelineListener listener) {
        this.listener = listener;
    }

    @Override
    public void setTimelineByMsec(int msec) {
        Logger.info("Music", "TimelineView setTimelineByMsec msec:" +
                msec + " startTimeline:" + scrollPosition);
        scrollPosition = msecToTimeline(msec);
        Logger.info("Music", "TimelineView setTimelineByMsec startTimeline:" +
                scrollPosition);
    }

    /**
     * Inserts the sound at the cursor, or 100 ms after the end of the clip already there. It runs
     * up to the next clip's start or the timeline end. Returns false, with the sound removed
     * again, when there is no database or the room is under clipMinMsec; the room is measured from
     * the sound's start time.
     */
    public boolean addSoundEntity(SoundEntity sound, MediaClipEntity media) {
        if (mediaDatabase == null) {
            return false;
        }
        sound.gVideoStartTime = getMsecForTimeline();
        SoundEntity curSound = findSoundAt(sound.gVideoStartTime);
        if (curSound != null) {
            sound.gVideoStartTime = curSound.gVideoEndTime + 100;
        }

        // The index after adding depends on the order mediaDatabase.addSoundEntity leaves the list
        // in. The clip after it in that order bounds the new clip's end.
        mediaDatabase.addSoundEntity(sound);
        int position = mediaDatabase.getSoundList().indexOf(sound);
        int duration = timelineToMsec(timelineWidth);
        if (mediaDatabase.getSoundList().size() == 1 ||
                position == mediaDatabase.getSoundList().size()-1) {
            // For example, a start of 3000 on a 3500 ms timeline with clipMinMsec 1000 leaves 500
            // ms, so the sound is removed and false is returned.
            if (duration - sound.gVideoStartTime >= clipMinMsec) {
                sound.gVideoEndTime = duration;
            } else {
                // On failure the sound keeps the gVideoStartTime assigned above.
                mediaDatabase.getSoundList().remove(sound);
                return false;
            }
        } else {
            SoundEntity rightSound = mediaDatabase.getSoundList().get(position+1);
            if (rightSound.gVideoStartTime - sound.gVideoStartTime >= clipMinMsec) {
                sound.gVideoEndTime = rightSound.gVideoStartTime;
            } else {
                mediaDatabase.getSoundList().remove(sound);
                return false;
            }
        }
        // A successful add selects the new clip but does not redraw.
        curSoundEntity = sound;
        Logger.info("TimelineView", "addSoundEntity="+sound.gVideoStartTime+
                "---"+sound.gVideoEndTime+"---"+sound.start_time+"---"+sound.end_time);
        return true;
    }

    public void clearSounds() {
        if (null == mediaDatabase) {
            return;
        }
        if (mediaDatabase.getSoundList() == null) {
            return;
        }
        mediaDatabase.getSoundList().clear();
        curSoundEntity = null;
        touchMode = TouchAction.TOUCH;
        invalidate();
        // The scroll reset to 0 and its report happen only when a listener is set.
        if (listener != null) {
            int playingMsec = 0;
            setTimelineByMsec(playingMsec);
            listener.onTimelineChanged(getTimeline());
        }
    }

    public void removeSoundEntity(SoundEntity entity) {
        if (null == mediaDatabase) {
            return;
        }
        if (mediaDatabase.getSoundList() == null) {
            return;
        }
        // The selection is cleared even when a different clip was removed.
        mediaDatabase.getSoundList().remove(entity);
        curSoundEntity = null;
        touchMode = TouchAction.TOUCH;
        invalidate();
    }
}
