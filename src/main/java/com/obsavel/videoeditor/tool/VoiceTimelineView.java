/*
 * Draws and edits a horizontal timeline of voice clips kept in the MediaDatabase voice list, with
 * a fixed cursor at centerX and the timeline scrolled beneath it by scrollPosition. A recording
 * goes through startRecording, then addRecordEntity to place a clip at the cursor,
 * extendRecordClip as audio grows, and finishRecording or applyRecordedPath to measure the file
 * and keep or discard the clip. Touches either scroll the timeline or, when a handle of the
 * selected clip is hit, move that clip through moveSelectedVoice within its list neighbours.
 * curSoundEntity is the selection shared by all these paths and touchMode the gesture state.
 * Cursor moves and the clip under the cursor are reported through TimelineListener when one is
 * set.
 */
package com.obsavel.videoeditor.tool;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.util.ArrayList;

import util.FileUtil;

import com.obsavel.videoeditor.entity.MediaClipEntity;

import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.SoundEntity;

/**
 * 功能：编辑ui Timeline view
 * 
 */
public class VoiceTimelineView extends BaseTimelineView {

    /**
     * Receives the view's events; every call site checks for a null listener first, so leaving it
     * unset just silences them.
     */
    public interface TimelineListener {

        /**
         * Called on a tap release or when scrolling settles with isUp, always with isSeeking false
         * and the cursor time in seconds, e.g. 4500 ms becomes 4.5f.
         */
        void onSeekRequested(boolean isSeeking, float time);

        /**
         * Receives getTimeline() after the cursor position may have changed.
         */
        void onTimelineScrolled(int newTimeline);

        /**
         * Receives the clip under the cursor, or null when the cursor sits in a gap;
         * extendRecordClip passes the selection instead.
         */
        void onEntitySelected(SoundEntity clipInfo);

        /**
         * Fired at the start of every touch, before the gesture is classified as scroll or handle
         * drag.
         */
        void onTimelineTouched(VoiceTimelineView view);

        /**
         * side is 0 for the left handle and 1 otherwise; fired once when a handle drag ends while
         * a clip is selected.
         */
        void onEdgeReleased(int side, SoundEntity clipInfo);

        /**
         * Same side encoding; fired after each move step, when the clip's times have already been
         * updated.
         */
        void onEdgeDragged(int side, SoundEntity clipInfo);

    }

    private TimelineListener timelineListener;

    /**
     * The selected clip: handle hit tests, handle drawing and the recording methods all act on it,
     * and null means no selection. It is cleared by a timeline drag, a discard, a delete and each
     * finished recording.
     */
    private SoundEntity curSoundEntity = null;

    /**
     * While true, onDraw still draws the clips but skips the selection lines and handles.
     */
    private boolean curSoundFlag = false;

    /**
     * SLIDE means a handle of the selection is being dragged; RECORD and RECORD_DONE come from the
     * recording calls, and ACTION_MOVE scrolls only in TOUCH or RECORD_DONE.
     */
    private TouchAction touchMode = TouchAction.TOUCH;

    /**
     * When set, handle drags are ignored and no handles are drawn, while plain scrolling still
     * works.
     */
    private boolean locked = false;

    public VoiceTimelineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initHandleBitmaps("VoiceTimeline");
    }

    /**
     * 移动选中的
     */
    private void moveSelectedVoice(float intentDragSec) {
        // Either handle translates the whole clip and keeps its duration; the side only decides
        // which end is clamped first. intentDragSec is a pixel distance, truncated to int before
        // conversion, and the caller guarantees a non-null selection.
        int moveMsec = timelineToMsec((int) intentDragSec);
        // With a single clip, the left handle keeps start within 0..durationMsec minus duration,
        // the right handle keeps end within duration..the timeline end.
        if (mediaDatabase.getVoiceList().size() == 1) {
            if (pressedSide == HandleSide.LEFT) {
                curSoundEntity.gVideoStartTime += moveMsec;
                int rightPointMax = durationMsec - curSoundEntity.duration;
                if (curSoundEntity.gVideoStartTime > rightPointMax) {
                    curSoundEntity.gVideoStartTime = rightPointMax;
                }
                if (curSoundEntity.gVideoStartTime < 0) {
                    curSoundEntity.gVideoStartTime = 0;
                }
                curSoundEntity.gVideoEndTime = curSoundEntity.gVideoStartTime
                        + curSoundEntity.duration;
            } else {
                curSoundEntity.gVideoEndTime += moveMsec;
                if (curSoundEntity.gVideoEndTime < curSoundEntity.duration) {
                    curSoundEntity.gVideoEndTime = curSoundEntity.duration;
                }
                int rightPointMax = timelineToMsec(timelineWidth);
                if (curSoundEntity.gVideoEndTime > rightPointMax) {
                    curSoundEntity.gVideoEndTime = rightPointMax;
                }
                curSoundEntity.gVideoStartTime = curSoundEntity.gVideoEndTime
                        - curSoundEntity.duration;
            }
        } else if (mediaDatabase.getVoiceList().size() > 1) {
            // With neighbours, bounds come from the clips before and after in list order. The left
            // handle applies the upper bound last and the right handle the lower bound last, so
            // that bound wins when the gap is narrower than the clip. Example: previous end 2000,
            // next start 9000, duration 3000, start 4000 dragged by -5000 ms gives -1000, clamped
            // to 2000, end 5000.
            int i = mediaDatabase.getVoiceList().indexOf(curSoundEntity);
            if (pressedSide == HandleSide.LEFT) {
                curSoundEntity.gVideoStartTime += moveMsec;
                if (i == 0) {
                    if (curSoundEntity.gVideoStartTime < 0) {
                        curSoundEntity.gVideoStartTime = 0;
                    }
                } else {
                    SoundEntity lastClipInfo = mediaDatabase.getVoiceList().get(
                            i - 1);
                    if (curSoundEntity.gVideoStartTime < lastClipInfo.gVideoEndTime) {
                        curSoundEntity.gVideoStartTime = lastClipInfo.gVideoEndTime;
                    }
                }
                // The last clip may slide until its end meets the timeline end; others until their
                // end meets the next clip's start.
                if (i == mediaDatabase.getVoiceList().size() - 1) {
                    int rightPointMax = timelineToMsec(timelineWidth) - curSoundEntity.duration;
                    if (curSoundEntity.gVideoStartTime > rightPointMax) {
                        curSoundEntity.gVideoStartTime = rightPointMax;
                    }
                } else {
                    SoundEntity currClipInfo = mediaDatabase.getVoiceList().get(
                            i + 1);
                    int rightPointMax = currClipInfo.gVideoStartTime
                            - curSoundEntity.duration;
                    if (curSoundEntity.gVideoStartTime > rightPointMax) {
                        curSoundEntity.gVideoStartTime = rightPointMax;
                    }
                }
                curSoundEntity.gVideoEndTime = curSoundEntity.gVideoStartTime
                        + curSoundEntity.duration;
            } else {
                curSoundEntity.gVideoEndTime += moveMsec;
                if (i == mediaDatabase.getVoiceList().size() - 1) {
                    int rightPointMax = timelineToMsec(timelineWidth);
                    if (curSoundEntity.gVideoEndTime > rightPointMax) {
                        curSoundEntity.gVideoEndTime = rightPointMax;
                    }
                } else {
                    SoundEntity lastClipInfo = mediaDatabase.getVoiceList()
                            .get(i + 1);
                    if (curSoundEntity.gVideoEndTime > lastClipInfo.gVideoStartTime) {
                        curSoundEntity.gVideoEndTime = lastClipInfo.gVideoStartTime;
                    }
                }
                // End must stay at least duration past the previous clip's end, so the derived
                // start cannot cross into it.
                if (i != 0) {
                    SoundEntity currClipInfo = mediaDatabase.getVoiceList().get(
                            i - 1);
                    int endTimeMin = currClipInfo.gVideoEndTime
                            + curSoundEntity.duration;
                    if (curSoundEntity.gVideoEndTime < endTimeMin) {
                        curSoundEntity.gVideoEndTime = endTimeMin;
                    }
                } else {
                    int endTimeMin = curSoundEntity.duration;
                    if (curSoundEntity.gVideoEndTime < endTimeMin) {
                        curSoundEntity.gVideoEndTime = endTimeMin;
                    }
                }
                curSoundEntity.gVideoStartTime = curSoundEntity.gVideoEndTime
                        - curSoundEntity.duration;
            }
        }
    }

    /**
     * 丢弃录音的无效片段
     * @param entity
     */
    public void discardEntity(SoundEntity entity, boolean refresh) {

        // Removes a clip: deletes its file when deletable is set, drops it from the voice list,
        // clears the selection whichever entity was passed, and resets touchMode to TOUCH. refresh
        // controls only the redraw.
        if (mediaDatabase == null||entity == null) {
            return;
        }

        // With no list only the selection is cleared; the file is left in place.
        if (mediaDatabase.getVoiceList() == null) {
            Logger.info("VoiceTimelineView", "VoiceTimelineView RECORD_DONE  --- 222");
            curSoundEntity = null;
            return;
        }           
        // 删除临时文件
        if (entity.deletable)
          FileUtil.deleteFile(entity.path);
        mediaDatabase.getVoiceList().remove(entity);
        Logger.info("VoiceTimelineView", "VoiceTimelineView RECORD_DONE  --- 333");
        curSoundEntity = null;
        touchMode = TouchAction.TOUCH;

        if (refresh) {
            invalidate();
        }
    }

    /**
     * Finishes a recording into the selected clip. Returns 0 with no selection or path, 1 when the
     * clip was discarded because the caller's duration or the measured one is under 1000 ms, and 2
     * when kept. touchMode becomes RECORD_DONE even on the 0 return, so the next drag scrolls the
     * timeline.
     */
    public synchronized int finishRecording(Context context, String path,
            long duration) {
        touchMode = TouchAction.RECORD_DONE;
        if (curSoundEntity == null || path == null) {
            return 0;
        }
        curSoundEntity.path = path;

        // 计算时长
        Uri uri = Uri.parse(path);
        if (uri != null) {
            // MediaPlayer.create returns null when the file cannot be opened; then duration keeps
            // its previous value and the end time is not recomputed.
            MediaPlayer player = MediaPlayer.create(context, uri);
            if (player != null) {
                curSoundEntity.duration = player.getDuration();
                player.release();
                curSoundEntity.gVideoEndTime = curSoundEntity.gVideoStartTime
                        + curSoundEntity.duration;
                // End is capped at the next clip's start, or at the timeline end for the last clip
                // or one not found in the list, but duration keeps the full measured length, so
                // the length check below sees the uncapped value.
                int i = mediaDatabase.getVoiceList().indexOf(curSoundEntity);
                int rightPointMax = timelineToMsec(timelineWidth);
                if (i >= 0 && i < mediaDatabase.getVoiceList().size() - 1) {
                    rightPointMax = mediaDatabase.getVoiceList().get(i + 1).gVideoStartTime;
                }
                if (curSoundEntity.gVideoEndTime > rightPointMax) {
                    curSoundEntity.gVideoEndTime = rightPointMax;
                }
            }
        } else {
            curSoundEntity.duration = curSoundEntity.gVideoEndTime - curSoundEntity.gVideoStartTime;
        }

        // Moves the cursor one timeline unit right unless it already sits at the end.
        if (scrollPosition < timelineWidth)
            scrollPosition = scrollPosition + 1;

        // 录音时间太短，不是一个完整的录音
        if (duration < 1000 || curSoundEntity.duration < 1000) {
            discardEntity(curSoundEntity, true);
            return 1;
        }        
        
        // A kept clip is reported as the clip under the cursor, then the selection is cleared
        // before returning 2.
        invalidate();
        if (timelineListener != null) {
            timelineListener.onTimelineScrolled(getTimeline());
            // 添加录音之后，查找当前片段返回片段信息，更新界面信息
            int timelineTime = timelineToMsec(scrollPosition);
            SoundEntity clipInfo = findEntityAt(timelineTime);
            timelineListener.onEntitySelected(clipInfo);
        }

        Logger.info("VoiceTimelineView", "VoiceTimelineView RECORD_DONE  --- 444");
        curSoundEntity = null;
        return 2;
    }

    /**
     * Returns the handle of the selected clip hit by screen x, or null. A time maps to screen x as
     * centerX minus scrollPosition plus ms times timelineScale over msecPerFrame, truncated.
     * Requires a non-null selection.
     */
    protected HandleSide hitTestHandle(float x) {
        float startPosition = -scrollPosition + centerX;
        float startX = startPosition
                + (int) (curSoundEntity.gVideoStartTime * timelineScale * 1.0f / msecPerFrame);
        float endX = startX + (int) ((curSoundEntity.gVideoEndTime - curSoundEntity.gVideoStartTime) * 1.0f * timelineScale / msecPerFrame);
        // When both handle ranges cover x, a touch in the left sixth of the view or at or past
        // endX prefers RIGHT, any other touch prefers LEFT. Example: range 30, startX 500, endX
        // 520, view 1200 wide: x 515 gets LEFT, x 525 is past endX and gets RIGHT.
        if (x <= viewWidth / 6 || x >= endX) {
            // RIGHT also needs x to lie right of startX, so a touch left of a short clip cannot
            // grab its right handle.
            if (x > startX && x > endX - handleTouchRange
                    && x < endX + handleTouchRange) {
                return HandleSide.RIGHT;
            } else if (x > startX - handleTouchRange
                    && x < startX + handleTouchRange) {
                return HandleSide.LEFT;
            }
            return null;
        }        
        if (x > startX - handleTouchRange && x < startX + handleTouchRange) {
            return HandleSide.LEFT;
        } else if (x > endX - handleTouchRange && x < endX + handleTouchRange) {
            return HandleSide.RIGHT;
        }
        return null;
    }

    /**
     * 查找包含该时间点的录音片段
     * 
     * @param x
     *            时间点（毫秒）
     */
    public SoundEntity findEntityAt(int x) {
        // Linear scan returning the first clip whose range contains x ms, both ends inclusive, so
        // on a boundary shared by two clips the earlier list entry wins; null with no database, no
        // list or no match.
        if (mediaDatabase == null) {
            return null;
        }

        if (mediaDatabase.getVoiceList() == null) {
            return null;
        }

        int timelineTime = x;
        for (SoundEntity clipInfo : mediaDatabase.getVoiceList()) {
            if (timelineTime >= clipInfo.gVideoStartTime
                    && timelineTime <= clipInfo.gVideoEndTime) {
                return clipInfo;
            }
        }
        return null;
    }

    /**
     * Returns the ms range {low, high} a clip may occupy: 0 or one past the previous clip's end,
     * up to one before the next clip's start or the timeline end. Example: previous end 4000, next
     * start 9000 gives {4001, 8999}. With an empty list the clip's own times come back unchanged.
     */
    public int[] getEntityBounds(SoundEntity clipInfo) {
        int[] bounds = new int[] {
                clipInfo.gVideoStartTime, clipInfo.gVideoEndTime
        };
        if (mediaDatabase.getVoiceList().size() == 1) {
            bounds[0] = 0;
            bounds[1] = timelineToMsec(timelineWidth);
        } else if (mediaDatabase.getVoiceList().size() > 1) {
            int i = mediaDatabase.getVoiceList().indexOf(clipInfo);
            if (i == 0) {
                bounds[0] = 0;
            } else {
                SoundEntity lastItem = mediaDatabase.getVoiceList().get(i - 1);
                int left = lastItem.gVideoEndTime + 1;
                bounds[0] = left;
            }
            if (i == mediaDatabase.getVoiceList().size() - 1) {
                bounds[1] = timelineToMsec(timelineWidth);
            } else {
                SoundEntity nextItem = mediaDatabase.getVoiceList().get(i + 1);
                int right = nextItem.gVideoStartTime - 1;
                bounds[1] = right;
            }
        }
        return bounds;
    }

    /**
     * With forceSelection the found clip becomes the selection even when null, which clears any
     * current selection.
     */
    public SoundEntity selectEntityAtCursor(boolean forceSelection) {
        int timelineTime = timelineToMsec(scrollPosition);
        SoundEntity clipInfo = findEntityAt(timelineTime);
        if (forceSelection) {
            Logger.info("VoiceTimelineView", "VoiceTimelineView RECORD_DONE  --- ddd");
            curSoundEntity = clipInfo;
            invalidate();
        }
        return clipInfo;
    }

    /**
     * Leaves touchMode unchanged; only the selection and the drawing are affected.
     */
    public void clearSelection() {
        Logger.info("VoiceTimelineView", "VoiceTimelineView RECORD_DONE  --- 111");
        curSoundEntity = null;
        invalidate();
    }

    public boolean isLocked() {
        return locked;
    }

    /**
     * Like finishRecording but returns {code, end}: {0, 0} for no selection or an empty path, {1,
     * 0} when the measured duration is under clipMinMsec and the clip was discarded, {2, end ms}
     * when kept. Here the length check runs before capping, and end_time holds the length relative
     * to the clip's start.
     */
    public int[] applyRecordedPath(Context context, String path) {
        // 无效路径
        if (curSoundEntity == null || path == null || "".equals(path)) {
            return new int[] {
                    0, 0
            };
        }
        curSoundEntity.path = path;

        /*
         * 录制一个音频文件之后，根据录制文件的信息，计算时长、起始点、终止点
         */
        // 计算时长
        Uri uri = Uri.parse(path);
        if (uri != null) {
            MediaPlayer player = MediaPlayer.create(context, uri);
            if (player != null) {

                curSoundEntity.duration = player.getDuration();
                player.release();
                // Example: start 3000 with a measured 5000 ms gives end 8000 and end_time 5000.
                curSoundEntity.gVideoEndTime = curSoundEntity.gVideoStartTime
                        + curSoundEntity.duration;
                curSoundEntity.end_time = curSoundEntity.gVideoEndTime
                        - curSoundEntity.gVideoStartTime;
            }
        } else {
            curSoundEntity.duration = curSoundEntity.gVideoEndTime
                    - curSoundEntity.gVideoStartTime;
            curSoundEntity.end_time = curSoundEntity.gVideoEndTime
                    - curSoundEntity.gVideoStartTime;
        }

        if (scrollPosition < timelineWidth)
            scrollPosition = scrollPosition + 1;

        // 录音时间太短，不是一个完整的录音
        if (curSoundEntity.duration < clipMinMsec) {
            discardEntity(curSoundEntity, true);
            return new int[] {
                    1, 0
            };
        }
        // The last or only clip is capped at the timeline end, others at the next clip's start;
        // with next start 6500 the example above ends at 6500, end_time 3500, and {2, 6500} is
        // returned.
        int i = mediaDatabase.getVoiceList().indexOf(curSoundEntity);
        int rightPointMax = timelineToMsec(timelineWidth);
        if (mediaDatabase.getVoiceList().size() == 1
                || i == mediaDatabase.getVoiceList().size() - 1) {
            if (curSoundEntity.gVideoEndTime > rightPointMax) {
                curSoundEntity.gVideoEndTime = rightPointMax;
                curSoundEntity.end_time = rightPointMax
                        - curSoundEntity.gVideoStartTime;
            }
        } else {
            SoundEntity nextClipInfo = mediaDatabase.getVoiceList().get(i + 1);

            if (curSoundEntity.gVideoEndTime > nextClipInfo.gVideoStartTime) {
                curSoundEntity.gVideoEndTime = nextClipInfo.gVideoStartTime;
                curSoundEntity.end_time = nextClipInfo.gVideoStartTime
                        - curSoundEntity.gVideoStartTime;
            }
        }

        invalidate();
        if (timelineListener != null) {
            timelineListener.onTimelineScrolled(getTimeline());
            // 添加录音之后，查找当前片段返回片段信息，更新界面信息
            int timelineTime = timelineToMsec(scrollPosition);
            SoundEntity clipInfo = findEntityAt(timelineTime);
            timelineListener.onEntitySelected(clipInfo);
        }
        // End is read before the selection is cleared, since the clip is no longer reachable
        // afterwards.
        int msec = curSoundEntity.gVideoEndTime;
        Logger.info("VoiceTimelineView", "VoiceTimelineView RECORD_DONE  --- 666");
        curSoundEntity = null;
        return new int[] {
                2, msec
        };
    }

    /**
     * x is a time in ms; scrollPosition becomes x over msecPerFrame times timelineScale, e.g.
     * msecPerFrame 100, timelineScale 50, x 3000 gives 1500. Without doseek only a redraw happens;
     * with it the listener gets the scroll and the clip at x itself.
     */
    public void setCursorPosition(int x, boolean doseek) {
        scrollPosition = (int) (x * 1.0f / msecPerFrame * timelineScale);
        invalidate();
        if (!doseek)
            return;
        if (timelineListener != null) {
            SoundEntity foundItem = findEntityAt(x);
            timelineListener.onTimelineScrolled(getTimeline());
            timelineListener.onEntitySelected(foundItem);
        }
    }

    // 开始录音
    public synchronized void startRecording() {
        // Only switches touchMode; clips are created separately by addRecordEntity. This and
        // finishRecording are the only synchronized methods, so they share the view's monitor.
        touchMode = TouchAction.RECORD;
    }

    public SoundEntity getCurSoundEntity() {
        return curSoundEntity;
    }

    /**
     * Draws in layers: thumbnail strip, clip rectangles, centre line and cursor, then edge lines
     * and handles for the selection. minx is the screen x of the first visible frame, maxx the
     * screen x of the timeline end.
     */
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (mediaDatabase == null || timelineWidth == 0)
            return;
        Logger.info("VoiceTimelineView", "VoiceTimelineView.onDraw is called~");
        int[] pos = calculateVisibleRange(scrollPosition);
        int startIndex = pos[0];
        int endIndex = pos[1];
        Logger.info("VoiceTimelineView", "VoiceTimelineView.onDraw startTimeline:" + scrollPosition
                + " startIndex:" + startIndex + " endIndex:" + endIndex);
        setPaint(5);
        float minx = -scrollPosition + centerX
                + startIndex * BaseTimelineView.timelineScale;
        float maxx = -scrollPosition + centerX + timelineWidth;
        Logger.info("VoiceTimelineView", "VoiceTimelineView.onDraw minx:" + minx + " maxx:"
                + maxx);

        if (frameBitmaps != null) {

            // Frames are laid out from the right end backwards. Example: span 1050, lastFrameWidth
            // 0, frameWidth 100, 15 frames: curWidth 1050, current_index 10, remainder 50, i 5;
            // the partial step draws the right 50 px of frame 4 at minx, then frames 5 onward
            // follow.
            int curWidth = Math.round(maxx - minx - lastFrameWidth);
            int current_index = curWidth / frameWidth;
            // A partial last frame counts as one more index, shifting the first drawn frame one
            // earlier.
            if (lastFrameWidth > 0) {
                current_index++;
            }
            float left = curWidth % frameWidth;
            int seekBitmapSize = frameBitmaps.size();
            int i = seekBitmapSize - current_index;
            int subwidth = Math.round(left);

            if (subwidth > 0) {
                i = i - 1;

                if (i < 0) {
                    i = 0;
                }
                if (i < frameBitmaps.size()) {
                    Bitmap bitmap = frameBitmaps.get(i);
                    if (bitmap != null) {
                        // The crop takes the rightmost subwidth pixels, so the partial frame ends
                        // exactly where the next full frame begins.
                        Bitmap dstbmp = Bitmap.createBitmap(bitmap, Math.abs(bitmap.getWidth() - subwidth),
                                0, subwidth, bitmap.getHeight());
                        float left2 = minx;
                        float top = 0 + bitmapMargin;
                        Logger.info("VoiceTimelineView", "VoiceTimelineView.onDraw left:" + left2 + " top:" + bitmapMargin);
                        canvas.drawBitmap(dstbmp, left2,top, null);
                    }
                }

                i = i + 1;
            }

            if (i < 0) {
                i = 0;
            }
            // The loop runs to frameCount, and the size check below skips indexes with no
            // bitmap.
            for (int k = i; k < frameCount; k++) {
                int j = k - i;
                Logger.info("VoiceTimelineView", "VoiceTimelineView.onDraw current_index:"
                        + i + " seekBitmapSize:" + frameCount
                        + " i:" + k + " j:" + j);
                // Full frames start after the partial strip, each frameWidth further right.
                if (frameBitmaps.size() > 0
                        && k < frameBitmaps.size()) {
                    Bitmap bitmap = frameBitmaps.get(k);
                    if (bitmap != null) {
                        float left3 = minx + subwidth + frameWidth
                                * j;
                        float top = 0 + bitmapMargin;
                        Logger.info("VoiceTimelineView", "VoiceTimelineView.onDraw left:" + left3 + " top:" + bitmapMargin);
                        canvas.drawBitmap(bitmap, left3, top, null);
                    }

                }
            }

        }
        float sl = 0, sr = 0;
        if (mediaDatabase != null && mediaDatabase.getVoiceList() != null) {
            ArrayList<SoundEntity> items = mediaDatabase.getVoiceList();
            for (int i = 0; i < items.size(); i++) {
                SoundEntity clipInfo = items.get(i);
                float startPosition = -scrollPosition + centerX;
        		float startX = startPosition
        				+ (int) (clipInfo.gVideoStartTime * timelineScale * 1.0f / msecPerFrame);
        		float endX = startX + (int) ((clipInfo.gVideoEndTime - clipInfo.gVideoStartTime) * 1.0f * timelineScale / msecPerFrame);
                // Stops at the first clip starting past maxx, so later list entries are not drawn;
                // a clip crossing maxx has gVideoEndTime rewritten to the time at maxx, so drawing
                // also trims stored data.
                if (startX > maxx) {
                    break;
                } else if (endX > maxx) {
                    clipInfo.gVideoEndTime = (int) ((maxx - startX) * msecPerFrame / timelineScale)
                            + clipInfo.gVideoStartTime;
                    endX = maxx;
                }
                // The selected clip gets a different paint setting from the others.
                if (curSoundEntity != null && clipInfo.equals(curSoundEntity)) {
                    setPaint(4);
                } else {
                    setPaint(0);
                }

                float left4 = startX;
                float top = 0 + bitmapMargin;
                float right = endX;
                float bottom = timelineHeight;
                // sl and sr end up holding the rectangle of the selected clip, and the selection
                // lines below are drawn between them.
                if (curSoundEntity != null && clipInfo.equals(curSoundEntity)) {
                    sl = left4;
                    sr = right;
                }
                canvas.drawRect(left4, top, right, bottom, paint);
            }
        }

        // The centre line and cursor are hidden while a handle is dragged.
        if (touchMode != TouchAction.SLIDE) {
            setPaint(2);
            canvas.drawBitmap(musicAxisBitmap, null, centerLineRect, null);
            canvas.drawBitmap(triangleBitmap, null, cursorRect, null);
        }

        // Without a usable selection nothing more is drawn.
        if (locked || curSoundFlag || curSoundEntity == null) {
            return;
        }

        if (touchMode == TouchAction.CLICK || touchMode == TouchAction.SLIDE
                || touchMode == TouchAction.TOUCH) {
            // Top and bottom 1 px lines span sl..sr from the rectangle pass; if the selection was
            // skipped there, both stay 0.
            paint.setColor(seekBarLineColor);
            canvas.drawRect(sl, 0 + bitmapMargin,
                    sr, 0 + 1 + bitmapMargin, paint);
            canvas.drawRect(sl, timelineHeight - 1,
                    sr, timelineHeight, paint);
            float startPosition = -scrollPosition + centerX;
            float startX = startPosition
        				+ (int) (curSoundEntity.gVideoStartTime * timelineScale * 1.0f / msecPerFrame);
            float endX = startX + (int) ((curSoundEntity.gVideoEndTime - curSoundEntity.gVideoStartTime) * 1.0f * timelineScale / msecPerFrame);

            // Clamping endX first and then startX keeps the handles ordered even for a clip past
            // the timeline end.
            if (endX > maxx) {
                endX = maxx;
            }
            if (startX > endX) {
                startX = endX;
            }

            // During a drag the pressed handle is drawn last and flagged true, so it sits on top.
            if (touchMode == TouchAction.SLIDE
                    && pressedSide == HandleSide.LEFT) {
                drawHandle(endX, false, canvas, HandleSide.RIGHT);
                drawHandle(startX, true, canvas, HandleSide.LEFT);
                return;
            }
            if (touchMode == TouchAction.SLIDE
                    && pressedSide == HandleSide.RIGHT) {
                drawHandle(startX, false, canvas, HandleSide.LEFT);
                drawHandle(endX, true, canvas, HandleSide.RIGHT);
                return;
            }

            // Otherwise a selection starting in the left sixth draws its right handle last, else
            // the left one, which mirrors the preference in hitTestHandle.
            if (startX <= viewWidth / 6) {
                drawHandle(startX, false, canvas, HandleSide.LEFT);
                drawHandle(endX, false, canvas, HandleSide.RIGHT);
            } else {
                drawHandle(endX, false, canvas, HandleSide.RIGHT);
                drawHandle(startX, false, canvas, HandleSide.LEFT);
            }
        }
    }    

    /*
     * (non-Javadoc)
     * @see android.view.View#onTouchEvent(android.view.MotionEvent)
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // DOWN records the touch and chooses between scroll and handle drag, MOVE applies the
        // delta since the previous event, and UP or CANCEL ends a drag, starts a fling, or treats
        // the release as a tap that selects and seeks.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
            	//清除惯性动作标志位
            	resetInertia();
                // 触发时让其他按钮下去
                if (timelineListener != null) {
                    timelineListener.onTimelineTouched(this);
                }
                // Keeps the parent from taking over the horizontal gesture; released again at the
                // end of UP or CANCEL.
                getParent().requestDisallowInterceptTouchEvent(true);

                // ||| just remember where the click occured
                timelineMinX = (int) event.getX();                
                timelineMaxX = timelineMinX;
                // Without a selection touchMode keeps its previous value, e.g. RECORD during
                // recording.
                if (curSoundEntity != null) {
                    /*
                     * ||| if a border has been calculated, check if the click occured on
                     * the in marker or out marker. If so, select the appropriate drag
                     * action.
                     */
                    pressedSide = hitTestHandle(event.getX());
                    if (pressedSide != null) {
                        // ||| we have a handle side, change the type
                        touchMode = TouchAction.SLIDE;
                    } else {
                        touchMode = TouchAction.TOUCH;
                    }
                }
            }
                return true;

            case MotionEvent.ACTION_MOVE: {
                float intentDragSec = event.getX() - timelineMinX;
                // Sub-pixel moves are ignored without updating timelineMinX, so they add up until
                // one counts.
                if (Math.abs(intentDragSec) < 0.01) {
                    return true;
                }
                
                initInertiaOnMove(intentDragSec);

                // ||| check if the intented drag results in a visible drag
                if (touchMode == TouchAction.TOUCH
                        || touchMode == TouchAction.RECORD_DONE) {
                    /*
                     * ||| the user drags the timeline, changing the scroll position.
                     * here we take care of the borders, using some friction.
                     */
                	Logger.info("VoiceTimelineView", "VoiceTimelineView RECORD_DONE  --- 777");
                    // Scrolling drops the selection; a finger moving right 40 px lowers
                    // scrollPosition by 40, so the content follows the finger.
                    curSoundEntity = null;
                    scrollPosition -= intentDragSec;

                    // ||| do not drag over borders
                    if (scrollPosition < 0) {
                        scrollPosition = 0;
                    } else if (scrollPosition > timelineWidth) {
                        scrollPosition = timelineWidth;
                    }
                } else if (touchMode == TouchAction.SLIDE && curSoundEntity != null) {
                    /*
                     * ||| the user selected the in- or out handle and slides it together with the finger. Calculate
                     * the effective displacement using friction.
                     */
                    /* ||| do not drag over start of file ||| check bounds for dragging to the left */
                    if(locked){
                    	// Returning here skips the timelineMinX update, so the delta keeps growing
                    	// from the last handled point and nothing is redrawn.
                    	return true;
                    }
                    // Near a screen edge the timeline auto-scrolls and the same amount is added to
                    // the drag. Example: sideGapWidth 100, smallGapWidth 20, finger at x 25 moving
                    // left: friction 0.75, scrollPosition drops 15 and the drag gets an extra -15.
                    // Near the start the remaining scrollPosition is used instead and the scroll
                    // stops at 0.
                    if (event.getX() < sideGapWidth && intentDragSec < 0) {
                        /* ||| we are near the left edge, check is we have some margin left */
                        if (scrollPosition >= smallGapWidth) {
                            /* ||| ok, so we have some friction and space left. */
                            float friction = (sideGapWidth - event.getX())
                                    / sideGapWidth;
                            scrollPosition -= +friction * smallGapWidth;
                            //Move movable
                            intentDragSec -= friction * smallGapWidth;
                        } else {
                            /* ||| too bad, we have reached the end */
                            intentDragSec -= scrollPosition;
                            scrollPosition = 0;
                        }
                    } else if (event.getX() > displayMetrics.widthPixels
                            - sideGapWidth && intentDragSec > 0) {
                        /* ||| abort dragging over end of file and fill friction pixels until we reach end of file */
                        /* ||| detect dragging over right hand side ||| check bounds for dragging to the right */
                        if (scrollPosition + smallGapWidth > timelineWidth) {
                            /* ||| we have reached the end */
                            intentDragSec += timelineWidth
                                    - scrollPosition;
                            scrollPosition = timelineWidth;
                        } else {
                            /* ||| we are near the edge, check is we have some space left */
                            float friction = (sideGapWidth
                                    - displayMetrics.widthPixels + event.getX())
                                    / sideGapWidth;
                            scrollPosition += +friction * smallGapWidth;
                            //Move movable
                            intentDragSec += friction * smallGapWidth;
                        }
                    }
                    
                    // The drag includes the auto-scroll amount, so the clip keeps pace with the
                    // scrolling view.
                    moveSelectedVoice(intentDragSec);

                    // 通知拖动进度
                    if (timelineListener != null) {
                        timelineListener.onEdgeDragged(
                                (pressedSide == HandleSide.LEFT) ? 0 : 1, curSoundEntity);
                    }
                }
                invalidate();
                // ||| remember this position
                timelineMinX = event.getX();                

                // In RECORD mode neither branch runs, but the view still redraws and reports the
                // clip under the cursor.
                if (timelineListener != null) {
                    // and compute new item information
                    int timelineTime = timelineToMsec(scrollPosition);                    
                    SoundEntity foundItem = findEntityAt(timelineTime);
                    // and inform the parent about any changes
                    timelineListener.onTimelineScrolled(getTimeline());
                    timelineListener.onEntitySelected(foundItem);
                }
            }
                return true;

            case MotionEvent.ACTION_UP:

            case MotionEvent.ACTION_CANCEL: {
                // 任何状态都接收up事件
                if (touchMode == TouchAction.SLIDE && curSoundEntity != null&&timelineListener != null) {
                	
                    // 通知拖动结束
                    timelineListener.onEdgeReleased(
                            (pressedSide == HandleSide.LEFT) ? 0 : 1, curSoundEntity);
                    // The break skips the timelineMinX and pressedSide reset and the tap handling,
                    // so the dragged clip stays selected; the redraw and intercept release below
                    // still run.
                    touchMode = TouchAction.TOUCH;
                    break;
                }
                timelineMinX = 0;
                pressedSide = null;
                touchMode = TouchAction.TOUCH;
                // A fast release hands off to the base class fling; a slow one counts as a tap.
                if (isFastScrolling()) {
                    /*
                     * ||| a simple scroll has not been apported by an artificial tap, so figure out what user desired and recognize the proper mode from within the
                     * state of the ui.
                     */
                    startFastScroll();
                } else {
                    /*
                     * ||| a tap has been detected and is indicated by an increased scrolldistance min vs. max
                     */
                    // and compute new item information
                    int timelineTime = timelineToMsec(scrollPosition);
                    /**
                     * 点击this会调用此方法。。。。
                     */
                	Logger.info("VoiceTimelineView", "VoiceTimelineView RECORD_DONE  --- ccc");
                    // The tap selects the clip under the cursor, possibly null, then requests a
                    // seek to the cursor time in seconds.
                    curSoundEntity = findEntityAt(timelineTime);
                    // and now call the parent for an UI update or scroll refresh
                    if (timelineListener != null) {
                        timelineListener.onSeekRequested(false, timelineTime
                                / 1000f);
                    }
                }
            }
                break;
            default:
                // Other actions return without a redraw and without releasing the parent intercept
                // block.
                return true;
        }
        invalidate();
        getParent().requestDisallowInterceptTouchEvent(false);
        return true;
    }

    /*
     * (non-Javadoc)
     * @see com.obsavel.videoeditor.tool.BaseTimelineView#onScrollStateChanged(boolean)
     */
    @Override
    protected void onScrollStateChanged(boolean isUp) {
        // Invoked by the base class when scrolling changes; reports the cursor and the clip under
        // it, and on isUp selects that clip and seeks. Without a listener the selection is not
        // updated.
        if(timelineListener != null){
        	int timelineTime = timelineToMsec(scrollPosition);                    
            SoundEntity foundItem = findEntityAt(timelineTime);
            // and inform the parent about any changes
            timelineListener.onTimelineScrolled(getTimeline());
            timelineListener.onEntitySelected(foundItem);

            Logger.info("VoiceTimelineView", "VoiceTimelineView.refreshUI isDoingInertiaMoving:"
                    + fastScrolling + " isUp:" + isUp);
            if(isUp){
			  curSoundEntity = foundItem;
              timelineListener.onSeekRequested(false, timelineTime / 1000f);
             }
        }
   }

    /**
     * Suppresses the selection lines and handles in onDraw while set.
     */
    public void setCurSound(boolean curSoundFlag) {
        this.curSoundFlag = curSoundFlag;
    }

    /**
     * Resetting to TOUCH puts onDraw in a mode that draws the handles for the new selection.
     */
    public void setCurSoundEntity(SoundEntity obj) {
    	Logger.info("VoiceTimelineView", "VoiceTimelineView RECORD_DONE  --- 999");
        this.curSoundEntity = obj;
        touchMode = TouchAction.TOUCH;
        invalidate();
    }

    public void setLock(boolean lock) {
        this.locked = lock;
    }

    public void setOnTimelineListener(TimelineListener listener) {
        timelineListener = listener;
    }

    /*
     * msec进行调整，向右扩展不能超过最大值
     */
    public int extendRecordClip(int msec) {
        // Grows the selected clip's end by msec while recording and moves the cursor by the amount
        // actually applied. Returns 0 with no selection, 1 when capped, 2 otherwise. Example: end
        // 8000, msec 500, next start 8300: end 8500 overshoots by 200, so tmpmsec 300, end 8300,
        // return 1.
        if (curSoundEntity == null) {
            return 0;
        }

        int i = mediaDatabase.getVoiceList().indexOf(curSoundEntity);
        int tmpmsec = msec;
        curSoundEntity.gVideoEndTime = curSoundEntity.gVideoEndTime + msec;
        // Here end_time holds the absolute end time, unlike applyRecordedPath where it is relative
        // to start.
        curSoundEntity.end_time = curSoundEntity.gVideoEndTime;
        if (i == mediaDatabase.getVoiceList().size() - 1) {
            int rightPointMax = timelineToMsec(timelineWidth);
            Logger.info("VoiceTimelineView", "VoiceTimelineView.addRecordClip rightMax:"
                    + rightPointMax + " curSound.gVideoEndTime:"
                    + curSoundEntity.gVideoEndTime);
            if (curSoundEntity.gVideoEndTime > rightPointMax) {
                tmpmsec = tmpmsec
                        - (curSoundEntity.gVideoEndTime - rightPointMax);
                curSoundEntity.gVideoEndTime = rightPointMax;
                curSoundEntity.end_time = rightPointMax;
            }
        } else {
            SoundEntity currClipInfo = mediaDatabase.getVoiceList().get(i + 1);
            if (curSoundEntity.gVideoEndTime > currClipInfo.gVideoStartTime) {
                tmpmsec = tmpmsec
                        - (curSoundEntity.gVideoEndTime - currClipInfo.gVideoStartTime);
                curSoundEntity.gVideoEndTime = currClipInfo.gVideoStartTime;
                curSoundEntity.end_time = currClipInfo.gVideoStartTime;
            }
        }

        // The cursor follows the recorded end only by the allowed amount, so it stops at the cap.
        scrollPosition = scrollPosition + (float) msecToTimeline(tmpmsec);
        Logger.info("VoiceTimelineView", "VoiceTimelineView.addRecordClip msec:" + msec + " tmpmsec:"
                + tmpmsec + " startTimeline:" + scrollPosition);
        invalidate();
        if (timelineListener != null) {
            timelineListener.onTimelineScrolled(getTimeline());
            // 添加录音之后，查找当前片段返回片段信息，更新界面信息
            timelineListener.onEntitySelected(curSoundEntity);
        }
        int ret = 0;
        if (tmpmsec < msec) {
            ret = 1;
        } else {
            ret = 2;
        }
        return ret;
    }

    /**
     * Creates a clip at the cursor, inserts it and sizes it against the next clip or the timeline
     * end; returns null when less than clipMinMsec of room remains, otherwise selects and returns
     * it.
     */
    public SoundEntity addRecordEntity(MediaClipEntity clipInfo, boolean isTimeRelative,
            boolean isMute, String path, boolean isApp, boolean deletable) {
        if (mediaDatabase == null)
            return null;

        SoundEntity voice2 = SoundEntity.createSoundEntity("", "", isTimeRelative,
                isMute, path, 0, 0, 0, 0, isApp, 50);
        voice2.deletable = deletable;
        // The clip starts at the cursor time from the base class.
        voice2.gVideoStartTime = getMsecForTimeline();
        mediaDatabase.addVoiceEntity(voice2);

        // The index after insertion decides which neighbour bounds the clip.
        int i = mediaDatabase.getVoiceList().indexOf(voice2);
        int rightPointMax = timelineToMsec(timelineWidth);
        if (mediaDatabase.getVoiceList().size() == 1
                || i == mediaDatabase.getVoiceList().size() - 1) {
            // Example: last clip, cursor 10000, timeline end 10400, clipMinMsec 1000: 400 is too
            // little and the clip is rejected. discardEntity then also deletes the file at path
            // when deletable is set and clears the current selection.
            if (rightPointMax - getMsecForTimeline() < clipMinMsec) {
                // 小于最小剪辑时间
                discardEntity(voice2, false);
                return null;
            } else {

                // The initial end uses end_time minus start_time from the factory values, then is
                // capped at the timeline end.
                voice2.gVideoEndTime = voice2.gVideoStartTime + voice2.end_time
                        - voice2.start_time;
                if (voice2.gVideoEndTime > rightPointMax) {
                    voice2.gVideoEndTime = rightPointMax;
                }
            }
        } else {
            SoundEntity nextClipInfo = mediaDatabase.getVoiceList().get(i + 1);
            if (nextClipInfo.gVideoStartTime - getMsecForTimeline() < clipMinMsec) {
                // 小于最小剪辑时间
                discardEntity(voice2, false);
                return null;
            }

            voice2.gVideoEndTime = voice2.gVideoStartTime + voice2.end_time
                    - voice2.start_time;
            if (voice2.gVideoEndTime > nextClipInfo.gVideoStartTime) {
                voice2.gVideoEndTime = nextClipInfo.gVideoStartTime;
            }
        }
        Logger.info("VoiceTimelineView", "VoiceTimelineView RECORD_DONE  --- 888");
        // The new clip becomes the selection, so extendRecordClip and finishRecording act on it.
        curSoundEntity = voice2;
        invalidate();
        return voice2;

    }

    /**
     * Removes the selection from the list without calling FileUtil, unlike discardEntity, and
     * leaves touchMode unchanged.
     */
    public void deleteCurrentEntity() {
        if (curSoundEntity == null) {
            return;
        }
        mediaDatabase.getVoiceList().remove(curSoundEntity);
        Logger.info("VoiceTimelineView", "VoiceTimelineView RECORD_DONE  --- 555");
        curSoundEntity = null;
        invalidate();
    }	
}
