/*
 * Shows the draw-sticker track of a video editor timeline: a strip of frame thumbnails, one
 * rectangle per sticker time range, a fixed center cursor and drag handles on the selected
 * sticker. The inherited pixel offset scrollPosition ties the parts together. Lookups convert it
 * to milliseconds to find the sticker under the cursor, and onDraw places sticker times in pixels
 * relative to it. onTouchEvent either scrolls it or, when a handle was pressed on touch-down,
 * trims the selected sticker's gVideoStartTime or gVideoEndTime in place. selectedSticker,
 * touchMode and locked decide which path runs, and the listener hears about each change.
 */
package com.obsavel.videoeditor.tool;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.util.List;

import org.dradelor.videoeditor.database.FxStickerEntity;

/**
 * 在时间线上添加自定义贴纸
 */
public class DrawStickerTimelineView extends BaseTimelineView {

	/**
	 * Timeline listener
	 */
	public interface OnTimelineListener {
		/**
		 * Callbacks fired while the user scrolls, touches or trims; the trimming callbacks pass
		 * side 0 for the left handle and 1 for the right.
		 */
		void updateTimeline(int curProgressTime);

		// 点击timelineview
		void onTimelineTouched(DrawStickerTimelineView v);

		// 拖动剪辑滑块回调
		void onStickerTrimming(int side, FxStickerEntity fxStickerEntity);

		// 当前时间点的贴纸回调
		void onStickerSelected(FxStickerEntity fxStickerEntity);

		// 滑块修剪结束时回调
		void onStickerTrimEnd(int side, FxStickerEntity fxStickerEntity);

		// 拖动选择回调seek
		void onSeek(boolean isDragging, float curSec);
	}

	/**
	 * Sticker whose outline and handles are drawn; onDraw matches it against list entries with
	 * equals, and trimming mutates its times directly.
	 */
	private FxStickerEntity selectedSticker;
	private OnTimelineListener timelineListener;
	/**
	 * TOUCH means a drag scrolls the timeline and SLIDE means a drag trims the selected sticker;
	 * the mode goes back to TOUCH on every finger lift.
	 */
	private TouchAction touchMode;
	/**
	 * When set, handles are not drawn and SLIDE drags change nothing.
	 */
	private boolean locked;

	public DrawStickerTimelineView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchMode = TouchAction.TOUCH;
		locked = false;
		// Loads the handle bitmaps under this view's tag before any drawing uses them.
		initHandleBitmaps("DrawStickerTimeline");
	}

	/**
	 * 根据时间获取时间线上下一个贴纸
	 * @param posistion
	 * @return
	 */
	public FxStickerEntity getStickerAtTime(int posistion) {
		if (mediaDatabase == null) {
			return null;
		}
		if (mediaDatabase.getDrawStickerList() == null) {
			return null;
		}
		// Keeps the highest sort among stickers whose half-open range [gVideoStartTime,
		// gVideoEndTime) contains the time; on equal sort the earlier list entry stays, and a time
		// equal to a sticker's end does not match it.
		FxStickerEntity result = null;
		for (FxStickerEntity fxStickerEntity : mediaDatabase
				.getDrawStickerList()) {
			if (posistion >= fxStickerEntity.gVideoStartTime
					&& posistion < fxStickerEntity.gVideoEndTime) {
				if (result == null || fxStickerEntity.sort > result.sort)
					result = fxStickerEntity;
			}
		}
		return result;
	}

	/**
	 * 根据时间获取时间线上贴纸的数量
	 * @param posistion
	 * @return
	 */
	public int getStickerCountAtTime(int posistion) {
		if (mediaDatabase == null) {
			return 0;
		}
		if (mediaDatabase.getDrawStickerList() == null) {
			return 0;
		}
		// Uses the same half-open test, so two stickers that only meet at a boundary are not both
		// counted there.
		int curRetCount = 0;
		for (FxStickerEntity fxStickerEntity : mediaDatabase
				.getDrawStickerList()) {
			if (posistion >= fxStickerEntity.gVideoStartTime
					&& posistion < fxStickerEntity.gVideoEndTime) {
				curRetCount++;
			}
		}
		return curRetCount;
	}

	/**
	 * 根据贴纸id获取贴纸
	 * @param id
	 * @return
	 */
	public FxStickerEntity getStickerById(int id) {
		if (mediaDatabase == null) {
			return null;
		}
		if (mediaDatabase.getDrawStickerList() == null) {
			return null;
		}
		// Returns the first list entry with a matching id, or null if none matches.
		for (FxStickerEntity fxStickerEntity : mediaDatabase
				.getDrawStickerList()) {
			if (fxStickerEntity.id == id) {
				return fxStickerEntity;
			}
		}
		return null;
	}

	/**
	 * 根据当前时间点,选择出下一个贴纸,保证排序最大
	 * @param doSelect 选择或取消选择
	 * @return
	 */
	public FxStickerEntity selectStickerAtCursor(boolean doSelect) {
		// Converts the cursor's pixel offset to milliseconds and uses the inclusive lookup, so a
		// cursor exactly on a sticker's end still finds it; with doSelect false the selection is
		// left untouched.
		FxStickerEntity sticker = getStickerAtTimeInclusive(timelineToMsec(scrollPosition));
		if (doSelect) {
			selectedSticker = sticker;
			invalidate();
		}
		return sticker;
	}

	/**
	 * Clear the selection
	 */
	public void clearSelection() {
		selectedSticker = null;
		invalidate();
	}

	public boolean isLocked() {
		return locked;
	}
	
	/**
	 * 设置时间线当前时间点
	 * @param progressMsec
	 * @param isUpdateUI
	 */
	public void setCursorTime(int progressMsec,boolean isUpdateUI) {
		// Milliseconds to pixels: with msecPerFrame 100 and timelineScale 50, progressMsec 2000
		// gives 2000 / 100 * 50 = 1000; the cast truncates toward zero.
		this.scrollPosition = (int) (progressMsec
				* 1.0F
				/ BaseTimelineView.msecPerFrame
				* timelineScale);
		invalidate();
		// The redraw happens either way; only the listener notification is skipped.
		if(!isUpdateUI){
			return;
		}
		if(timelineListener!=null){
			FxStickerEntity fxStickerEntity = getStickerAtTimeInclusive(progressMsec);
			timelineListener.updateTimeline(getTimeline());
			timelineListener.onStickerSelected(fxStickerEntity);
		}
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mediaDatabase == null||timelineWidth==0)
			return;
		
		// The left edge is the first visible range index scaled by timelineScale and shifted so
		// pixel scrollPosition sits at centerX; the right edge is where timelineWidth ends on
		// screen.
		int[] bitmapsRange = calculateVisibleRange(scrollPosition);
		setPaint(5);
		float curTimelineLeftDistance = -scrollPosition + centerX + (bitmapsRange[0] * timelineScale);
		float curTimelineRightDistance = -scrollPosition + centerX + timelineWidth;
		float maxWidth = curTimelineRightDistance-curTimelineLeftDistance;
		if(frameBitmaps!=null){
			//绘制视频轨图片
			int curTimelineCount = Math.round(maxWidth-lastFrameWidth)/frameWidth;
			if(lastFrameWidth>0){
				curTimelineCount = curTimelineCount+1;
			}
			float curFirstFrameWidth  = Math.round(maxWidth-lastFrameWidth)%frameWidth;
			int startIndex = frameBitmaps.size() - curTimelineCount;
			int firstFrameWidth = Math.round(curFirstFrameWidth);
			if(firstFrameWidth>0){
				// The cropped strip comes from the bitmap just before the whole frames and keeps
				// its rightmost firstFrameWidth pixels so it joins the next frame; drawing then
				// resumes at the following index.
				startIndex = startIndex - 1; 
				if (startIndex < 0) {
					startIndex = 0;
				}
				int endIndex = startIndex+1;
				if(startIndex < frameBitmaps.size()) {
					Bitmap bitmap = frameBitmaps.get(startIndex);
					if (bitmap != null) {
						Bitmap firstBitmap = Bitmap.createBitmap(bitmap, Math
								.abs(bitmap.getWidth() - firstFrameWidth), 0,
								firstFrameWidth, bitmap.getHeight());
						canvas.drawBitmap(firstBitmap, curTimelineLeftDistance,
								bitmapMargin + 0F, null);
					}
				}
				startIndex = endIndex;
			}
			if(startIndex<0){
				startIndex = 0;
			}
			// Whole frames follow the cropped strip, one frameWidth apart; indexes past the bitmap
			// list are skipped.
			for (int index = startIndex; index < frameCount; index++) {
				int i = index-startIndex;
				if (frameBitmaps.size() > 0 && index < frameBitmaps.size()) {
					Bitmap bitmap = frameBitmaps.get(index);
					if (bitmap != null) {
						canvas.drawBitmap(bitmap, curTimelineLeftDistance + firstFrameWidth +  frameWidth * i, bitmapMargin + 0F, null);
					}
				}
			}
		}
		float drawLeft = 0, drawRight = 0;
		if (mediaDatabase != null
				&& mediaDatabase.getDrawStickerList() != null) {
			List<FxStickerEntity> drawStickerList = mediaDatabase
					.getDrawStickerList();
			for (int index = 0; index < drawStickerList.size(); index++) {
				FxStickerEntity fxStickerEntity = drawStickerList.get(index);
				// Time maps to pixels as msec * timelineScale / msecPerFrame, shifted so the
				// cursor time lands at centerX.
				float offset = -scrollPosition * 1.0F + centerX;
				// time to pixel
				int start = fxStickerEntity.gVideoStartTime;
				float stickerLeft = (int) (start * timelineScale * 1.0F / msecPerFrame)
						+ offset;
				float stickerRight = (int) ((fxStickerEntity.gVideoEndTime - start) * 1.0F
						* timelineScale / msecPerFrame)
						+ stickerLeft;
				// only draw what we can see
				if (stickerLeft > curTimelineRightDistance) {
					// Stops at the first sticker that starts past the visible end, so list entries
					// after it are not drawn.
					break;
				}
				if (stickerRight > curTimelineRightDistance) {
					// Besides clipping the rectangle, drawing rewrites the sticker's stored end
					// time to the time at the visible end.
					fxStickerEntity.gVideoEndTime = (int) ((curTimelineRightDistance
							- stickerLeft) * msecPerFrame / timelineScale)
							+ start;
					stickerRight = curTimelineRightDistance;
				}

				// The selected sticker gets paint style 4, all others style 0.
				if (selectedSticker != null
						&& fxStickerEntity.equals(this.selectedSticker)) {
					setPaint(4);
				} else {
					setPaint(0);
				}
				canvas.drawRect(stickerLeft, bitmapMargin + 0F, stickerRight,
						timelineHeight, paint);
				// After the loop these hold the bounds of the selected sticker, and the border
				// lines below use them.
				if (selectedSticker != null
						&& fxStickerEntity.equals(this.selectedSticker)) {
					drawLeft = stickerLeft;
					drawRight = stickerRight;
				}
			}
		}
		// draw the center line
		if (this.touchMode != TouchAction.SLIDE) {
			setPaint(2);
			canvas.drawBitmap(musicAxisBitmap, null, centerLineRect, null);
			canvas.drawBitmap(triangleBitmap, null, cursorRect, null);
		}

		// draw the selected sticker and its slide handles
		if (!locked && this.selectedSticker != null && !dragSelect) {
			if (touchMode == TouchAction.CLICK || touchMode == TouchAction.SLIDE
							|| touchMode == TouchAction.TOUCH) {
				paint.setColor(seekBarLineColor);
				canvas.drawRect(drawLeft, bitmapMargin + 0F, drawRight, bitmapMargin + 0F + 1, paint);
				canvas.drawRect(drawLeft, timelineHeight - 1, drawRight, timelineHeight, paint);

				// Handle positions are recomputed from the selected sticker's own times, clamped
				// to the visible end and kept with start no greater than end.
				float offset = -scrollPosition + centerX;
				float start = offset + (int) (this.selectedSticker.gVideoStartTime
										* timelineScale * 1.0F / msecPerFrame);
				float end = start + (int) ((this.selectedSticker.gVideoEndTime - this.selectedSticker.gVideoStartTime)
						* 1.0F * timelineScale / msecPerFrame);
				if (end > curTimelineRightDistance) {
					end = curTimelineRightDistance;
				}
				if (start > end) {
					start = end;
				}
				// The handle drawn second lies on top. While sliding, the pressed handle is drawn
				// last and highlighted; otherwise the right handle is on top when start is within
				// the first sixth of the view and the left one elsewhere, matching the priority in
				// getTouchedHandle.
				if (touchMode == TouchAction.SLIDE
						&& pressedSide == HandleSide.LEFT) {
					drawHandle(end, false, canvas, HandleSide.RIGHT);
					drawHandle(start, true, canvas, HandleSide.LEFT);
				} else if (touchMode == TouchAction.SLIDE
						&& pressedSide == HandleSide.RIGHT) {
					drawHandle(start, false, canvas, HandleSide.LEFT);
					drawHandle(end, true, canvas, HandleSide.RIGHT);
				} else {
					if (start <= viewWidth / 6) {
						drawHandle(start, false, canvas, HandleSide.LEFT);
						drawHandle(end, false, canvas, HandleSide.RIGHT);
					} else {
						drawHandle(end, false, canvas, HandleSide.RIGHT);
						drawHandle(start, false, canvas, HandleSide.LEFT);
					}
				}
			}
		}

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		FxStickerEntity fxStickerEntity;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Stops any inertia and keeps the parent from intercepting the rest of the gesture.
			resetInertia();
			if (timelineListener != null) {
				timelineListener.onTimelineTouched(this);
			}
			getParent().requestDisallowInterceptTouchEvent(true);
			// touchMode only changes here when something is selected; without a selection it keeps
			// the TOUCH value set on the last lift.
			timelineMaxX = timelineMinX = event.getX();
			// If we have a sticker selected and we touch one of its handles,
			// start HandleSlide mode
			if (this.selectedSticker != null) {
				pressedSide = getTouchedHandle(event.getX());
				if (pressedSide != null) {
					touchMode = TouchAction.SLIDE;

				} else {
					touchMode = TouchAction.TOUCH;
				}
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (mediaDatabase == null) {
				break;
			}
			float curX = event.getX();
			// diffX is measured from the previous event because timelineMinX is set to curX at the
			// end of each move.
			float diffX = curX - timelineMinX;
			// Ignores sub-pixel jitter.
			if (Math.abs(diffX) < 0.01) {
				break;
			}
			
			initInertiaOnMove(diffX);

			if (touchMode == TouchAction.TOUCH
					|| touchMode == TouchAction.CLICK) {
				// Scrolling drops the selection and keeps scrollPosition within 0..timelineWidth.
				this.selectedSticker = null;
				scrollPosition -= diffX;
				if (scrollPosition < 0) {
					scrollPosition = 0;
				} else if (scrollPosition > timelineWidth) {
					scrollPosition = timelineWidth;
				}
			} else if (touchMode == TouchAction.SLIDE
					&& this.selectedSticker != null) {
				if (locked) {
					break;
				}

				// Edge auto-scroll while trimming: when the finger is within sideGapWidth of a
				// screen edge and moving toward it, the timeline scrolls by smallGapWidth times
				// how deep the finger is in the gap, and the trim grows by the same amount. With
				// sideGapWidth 100, curX 25 and smallGapWidth 20, the rate is 0.75 and 15 extra
				// pixels move left.
				if (curX < sideGapWidth && diffX < 0) {
					// 1. time line position must >= small gap
					// 2. decrease offset must increase rate
					if (scrollPosition >= smallGapWidth) {
						float moveRate = (sideGapWidth - curX) / sideGapWidth;
						diffX -= smallGapWidth * moveRate;
						scrollPosition -= smallGapWidth * moveRate;
					} else { // < smallGapWidth
						// Near the start only the remaining scroll is used, so scrollPosition
						// stops at 0.
						diffX -= scrollPosition;
						scrollPosition = 0;
					}
				} else if (curX > displayMetrics.widthPixels - sideGapWidth
						&& diffX > 0) {
					// 1. time line width must >= small gap
					// 2. increase offset must increase rate
					if (scrollPosition + smallGapWidth > timelineWidth) {
						// Near the end the scroll stops at timelineWidth, and the rest of the
						// distance is added to the trim.
						diffX += timelineWidth - scrollPosition;
						scrollPosition = timelineWidth;
					} else {
						float moveRate = (curX - displayMetrics.widthPixels
								+ sideGapWidth) / sideGapWidth;
						diffX += smallGapWidth * moveRate;
						scrollPosition += smallGapWidth * moveRate;
					}
				}
				// The pixel delta, including any auto-scroll, becomes a millisecond offset applied
				// to one edge only.
				int millisecondsOffset = timelineToMsec(diffX);
				if (pressedSide == HandleSide.LEFT) {
					this.selectedSticker.gVideoStartTime += millisecondsOffset; // 在图片轨trim
					// Keeps at least clipMinMsec between start and end; the zero check runs after,
					// so if end is below clipMinMsec the start is set to 0 and the range is
					// shorter.
					if (this.selectedSticker.gVideoStartTime > this.selectedSticker.gVideoEndTime
							- clipMinMsec) {
						this.selectedSticker.gVideoStartTime = this.selectedSticker.gVideoEndTime
								- clipMinMsec;
					}
					if (this.selectedSticker.gVideoStartTime < 0) {
						this.selectedSticker.gVideoStartTime = 0;
					}

				} else {
					this.selectedSticker.gVideoEndTime += millisecondsOffset;
					if (this.selectedSticker.gVideoEndTime < this.selectedSticker.gVideoStartTime
							+ clipMinMsec) {
						this.selectedSticker.gVideoEndTime = this.selectedSticker.gVideoStartTime
								+ clipMinMsec;
					}
					// millisecondsOffset is reused as the timeline's total length in milliseconds,
					// the upper limit for the end.
					millisecondsOffset = timelineToMsec(timelineWidth);
					if (this.selectedSticker.gVideoEndTime > millisecondsOffset) {
						this.selectedSticker.gVideoEndTime = millisecondsOffset;
					}
				}
				if (timelineListener != null) {
					timelineListener
							.onStickerTrimming(
									pressedSide == HandleSide.LEFT ? 0
											: 1,
									selectedSticker);
				}
			}
			invalidate();
			timelineMinX = curX;
			// While scrolling, reports the new time and the sticker under the cursor; during a
			// trim only onStickerTrimming was sent.
			if (timelineListener != null  && touchMode != TouchAction.SLIDE) {
				fxStickerEntity = getStickerAtTimeInclusive(timelineToMsec(scrollPosition));
				timelineListener.updateTimeline(getTimeline());
				timelineListener.onStickerSelected(fxStickerEntity);
			}
			break;
		// Do nothing on ACTION_OUTSIDE-- wait for the user to come back
		// in to the TimelineView
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			// Ending a trim reports the final edge and keeps the selection; timelineMinX and
			// pressedSide keep their values until the next touch-down.
			if (touchMode == TouchAction.SLIDE
					&& this.selectedSticker != null
					&& timelineListener != null) {
				timelineListener
						.onStickerTrimEnd(pressedSide == HandleSide.LEFT ? 0
								: 1, this.selectedSticker);
				touchMode = TouchAction.TOUCH;
			} else {
				timelineMinX = 0;
				pressedSide = null;
				touchMode = TouchAction.TOUCH;
				// A slow release selects the sticker under the cursor and seeks there in seconds;
				// a fling starts the inertia scroll instead, and onScrollStateChanged handles the
				// rest.
				if (!isFastScrolling()) {
					int curTime = timelineToMsec(scrollPosition);
					this.selectedSticker = getStickerAtTimeInclusive(curTime);
					if(timelineListener!=null)
					timelineListener.onSeek(false, (float) curTime / 1000);
				}else{
					startFastScroll();
				}
			}
			invalidate();
			// Allow the parent to intercept touch events again
			getParent().requestDisallowInterceptTouchEvent(false);
			break;
		default:
			break;
		}
		return true;
	}

	/**
	 * Called as the inertia scroll advances; each call reports the time and the sticker under the
	 * cursor, and when fastScrolling and isUp are both true it selects that sticker and seeks,
	 * like a slow release in onTouchEvent.
	 */
	@Override
	protected void onScrollStateChanged(boolean isUp) {
		if(timelineListener!=null){
			int curTime = timelineToMsec(scrollPosition);
			FxStickerEntity fxStickerEntity = getStickerAtTimeInclusive(curTime);
			timelineListener.updateTimeline(getTimeline());
			timelineListener.onStickerSelected(fxStickerEntity);
			Logger.info("StickerTimelineView", "DrawStickerTimelineView.refreshUI isDoingInertiaMoving:"+fastScrolling+" isUp:"+isUp);
			if(fastScrolling&&isUp){
				this.selectedSticker = fxStickerEntity;
				timelineListener.onSeek(false, (float) curTime / 1000);
			}
		}
	}
		

	/**
	 * Set the currently selected sticker.
	 * @param sticker The sticker to select.
	 */
	public void setCurStickerEntity(FxStickerEntity sticker) {
		// Resets touchMode so the next draw shows handles in their plain order.
		this.selectedSticker = sticker;
		touchMode = TouchAction.TOUCH;
		invalidate();
	}

	/**
	 * 是否锁定贴纸
	 * @param locked
	 */
	public void setLock(boolean locked) {
		// No redraw here; the change shows on the next invalidate.
		this.locked = locked;
	}

	/**
	 * 设置时间线回调
	 * @param timelineListener
	 */
	public void setOnTimelineListener(OnTimelineListener timelineListener) {
		this.timelineListener = timelineListener;
	}

	public boolean selectSticker(FxStickerEntity fxStickerEntity) {
		// startTime and endTime are seconds and overwrite the millisecond timeline fields; 1.5
		// becomes 1500, truncated. The method always returns true.
		fxStickerEntity.gVideoStartTime = (int) (fxStickerEntity.startTime*1000.0F);
		fxStickerEntity.gVideoEndTime = (int) (fxStickerEntity.endTime*1000.0F);
		this.selectedSticker = fxStickerEntity;
		invalidate();
		return true;
	}

	/**
	 * @return The side of the currently selected sticker's which is touched.
	 */
	protected HandleSide getTouchedHandle(float f) {
		// Same time-to-pixel mapping as onDraw, without the clamp at the visible end.
		float offset = -scrollPosition * 1.0F + centerX;
		// time to pixel
		float drawLeft = offset + (int) (selectedSticker.gVideoStartTime
				* timelineScale * 1.0F / msecPerFrame);
		float drawRight = drawLeft + (int) ((selectedSticker.gVideoEndTime - selectedSticker.gVideoStartTime)
				* 1.0F * timelineScale / msecPerFrame);
		// 判断触摸点落在哪一侧的滑块范围内
		if (f <= viewWidth / 6 || f >= drawRight) {
			if (f > drawLeft && f > (drawRight - handleTouchRange) && f < (drawRight + handleTouchRange)) {
				return HandleSide.RIGHT;
			}
			if (f > (drawLeft - handleTouchRange) && f < (drawLeft + handleTouchRange)) {
				return HandleSide.LEFT;
			} else {
				return null;
			}
		} else {
			if (f > (drawLeft - handleTouchRange) && f < (drawLeft + handleTouchRange)) {
				return HandleSide.LEFT;
			} else if (f > (drawRight - handleTouchRange) && f < (drawRight + handleTouchRange)) {
				return HandleSide.RIGHT;
			} else {
				return null;
			}
		}
	}

	public FxStickerEntity getStickerAtTimeInclusive(int msec) {
		if (mediaDatabase == null) {
			return null;
		}
		if (mediaDatabase.getDrawStickerList() == null) {
			return null;
		}
		// Same as getStickerAtTime but with a closed range [start, end], so a cursor at a
		// sticker's end still matches it.
		FxStickerEntity result = null;
		for (FxStickerEntity fxStickerEntity : mediaDatabase
				.getDrawStickerList()) {
			if (msec >= fxStickerEntity.gVideoStartTime
					&& msec <= fxStickerEntity.gVideoEndTime) {
				if (result == null || fxStickerEntity.sort > result.sort)
					result = fxStickerEntity;
			}
		}
		return result;
	}

	public FxStickerEntity getStickerAtSeconds(float sec) {
		if (mediaDatabase == null) {
			return null;
		}
		if (mediaDatabase.getDrawStickerList() == null) {
			return null;
		}
		// Compares seconds against startTime and endTime rather than the millisecond timeline
		// fields, using a half-open range.
		FxStickerEntity result = null;
		for (FxStickerEntity fxStickerEntity : mediaDatabase
				.getDrawStickerList()) {
			if (sec >= fxStickerEntity.startTime
					&& sec < fxStickerEntity.endTime) {
				if (result == null || fxStickerEntity.sort > result.sort)
					result = fxStickerEntity;
			}
		}
		return result;
	}

}
