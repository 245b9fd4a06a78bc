/*
 * A scrollable strip that draws video frame thumbnails and a bar for each sticker in the media
 * database, and lets the user scroll it or trim the selected sticker. Sticker times in
 * gVideoStartTime and gVideoEndTime are in milliseconds. They become pixels as ms / msecPerFrame *
 * timelineScale, offset by -scrollPosition + centerX. On touch down, interaction becomes SLIDE if
 * a handle of the selected sticker is hit, otherwise TOUCH. On move, TOUCH or CLICK scrolls and
 * SLIDE trims. On up, the code either reports the trim end or selects the sticker at the scroll
 * time and seeks. onDraw reads the selectedSticker and interaction state that touch handling
 * writes.
 */
package com.obsavel.videoeditor.tool;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.util.List;

import org.dradelor.videoeditor.database.FxStickerEntity;
import org.dradelor.videoeditor.database.MediaDatabase;

public class StickerTimelineView extends BaseTimelineView {
	/**
	 * The sticker drawn with the highlight paint and given handles. Touch up, the end of a fast
	 * scroll and the setters set it; scrolling in TOUCH or CLICK mode clears it.
	 */
	private FxStickerEntity selectedSticker;

	private OnTimelineListener timelineListener;
	/**
	 * When true, no handles are drawn and move events in SLIDE mode do nothing.
	 */
	private boolean locked = false;
	/**
	 * Starts as TOUCH, becomes SLIDE when a touch lands on a handle, and goes back to TOUCH on up
	 * or cancel.
	 */
	private TouchAction interaction = TouchAction.TOUCH;


	public StickerTimelineView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initHandleBitmaps("StickerTimeline");
	}

	/**
	 * Linear search that returns the first sticker with a matching id, or null if there is no
	 * database, no list, or no match.
	 */
	public FxStickerEntity getStickerById(int id) {
		if (mediaDatabase == null) return null;
		if (mediaDatabase.getStickerList() == null) return null;
		for (FxStickerEntity fxStickerEntity : mediaDatabase.getStickerList()) {
			if (fxStickerEntity.id == id) return fxStickerEntity;
		}
		return null;
	}
    /**
     * Both ends are inclusive. Where stickers overlap, the one with the highest sort wins, and
     * ties keep the earlier entry. For example, at 2000 ms, A [1000,2000] and B [2000,3000] with
     * equal sort give A.
     */
    public FxStickerEntity getStickerAtTime(int time) {
		if (mediaDatabase == null) return null;
		if (mediaDatabase.getStickerList() == null) return null;
		FxStickerEntity fxStickerEntity_priority = null;
		for (FxStickerEntity fxStickerEntity : mediaDatabase.getStickerList()) {
			if (time >= fxStickerEntity.gVideoStartTime && time <= fxStickerEntity.gVideoEndTime) {
				if (fxStickerEntity_priority == null) {
					fxStickerEntity_priority = fxStickerEntity;
					continue;
				}
				if (fxStickerEntity.sort > fxStickerEntity_priority.sort) {
					fxStickerEntity_priority = fxStickerEntity;
				}
			}
		}
		return fxStickerEntity_priority;
	}
	/**
	 * Same rule as getStickerAtTime, but it compares against startTime and endTime (not the
	 * millisecond fields) over the half-open range [start, end).
	 */
	public FxStickerEntity getStickerAtPosition(float position) {
		if (mediaDatabase == null) return null;
		if (mediaDatabase.getStickerList() == null) return null;
		FxStickerEntity fxStickerEntity_priority = null;
		for (FxStickerEntity fxStickerEntity : mediaDatabase.getStickerList()) {
			if (position >= fxStickerEntity.startTime && (position < fxStickerEntity.endTime)) {
				if (fxStickerEntity_priority == null) {
					fxStickerEntity_priority = fxStickerEntity;
				} else {
					if (fxStickerEntity.sort > fxStickerEntity_priority.sort) {
						fxStickerEntity_priority = fxStickerEntity;
					}
				}

			}
		}
		return fxStickerEntity_priority;
	}
	public FxStickerEntity selectStickerAt(boolean move, float position) {
		// Seconds to milliseconds, truncated: 1.5 gives 1500.
		int time = (int) (position * 1000);
		FxStickerEntity fxStickerEntity = getStickerAtTime(time);
		// With move false this is only a lookup and the selection stays as it was.
		if (move) {
			selectedSticker = fxStickerEntity;
			invalidate();
		}
		return fxStickerEntity;
	}

	public void clearSelection() {
		selectedSticker = null;
		invalidate();
	}


	public boolean isLocked() {
		return locked;
	}

	public void scrollToTime(int time, boolean noMove) {
		// Scroll position of the given time
		scrollPosition = (int) ((time * 1.0f / msecPerFrame) * timelineScale);
		invalidate();
		// When noMove is true, the listener gets the new timeline value and the sticker at that
		// time, which may be null.
		if (noMove) {
			if (timelineListener != null) {
				FxStickerEntity fxStickerEntity = getStickerAtTime(time);
				timelineListener.onTimelineChanged(getTimeline());
				timelineListener.onStickerSelected(fxStickerEntity);
			}
		}

	}
	
	
	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Logger.info("isLock", isLocked() + "======isLock");
		if (mediaDatabase == null) {
			return;
		}
		if (timelineWidth == 0) return;
        

		// Determine the first shown frame
		int absoluteFirstFrame[] = calculateVisibleRange(scrollPosition);
		setPaint(5);
		int thumbnailWidth = frameWidth;
		int deltaToThumb;
		int deltaLeft;
		// x of the first visible frame on screen.
		float startPosition = -scrollPosition + centerX + absoluteFirstFrame[0] * timelineScale;

		// px
		float overallWidth = -scrollPosition + centerX + timelineWidth;
		if (frameBitmaps != null && frameBitmaps.size() > 0) {
			// Pixels from the first visible frame to the start of the last, partial frame.
			// Dividing by the thumbnail width counts the whole thumbnails, plus one when
			// lastFrameWidth is non-zero. For example, width 100, span 250 and lastFrameWidth 0
			// give 2 thumbnails and a 50 px remainder. With 10 bitmaps, i becomes 8.
			deltaToThumb = Math.round((overallWidth - startPosition) - lastFrameWidth);
			int firstFrameManual = deltaToThumb / thumbnailWidth;
			if (lastFrameWidth > 0) {
				firstFrameManual++;
			}
			deltaLeft = deltaToThumb % thumbnailWidth;
			int i = frameBitmaps.size() - firstFrameManual;
			// Draw last partial one
			if (Math.round(deltaLeft) > 0) {
				// Draws the rightmost deltaLeft pixels of the thumbnail before index i at
				// startPosition. The post-increment then restores i for the loop.
				i = i - 1;
				Bitmap thumb = frameBitmaps.get(i++);
				if (null != thumb) {
					canvas.drawBitmap(
							Bitmap.createBitmap(thumb, Math.abs(thumb.getWidth() - Math.round(deltaLeft)), 0, Math.round(deltaLeft), thumb.getHeight()),
							startPosition, 0 + bitmapMargin, null);
				}
			}
			// Keeps the loop start non-negative when more thumbnails fit than exist.
			if (i < 0) i = 0;
			for (int f = i; f < frameCount; f++) {
				// frameCount can exceed the bitmap list, so indexes past the list are skipped.
				if (frameBitmaps.size() > 0 && f < frameBitmaps.size()) {
					Bitmap currentBitmap = frameBitmaps.get(f);
					if (null != currentBitmap) {
						canvas.drawBitmap(currentBitmap, startPosition + Math.round(deltaLeft) + ((f - i) * thumbnailWidth), 0 + bitmapMargin, null);
					}
				}
			}
		}

		float passedLeft = 0;
		float passedRight = 0;
		// Draw the sticker
		if(mediaDatabase!=null&&mediaDatabase.getStickerList() != null) {

			List<FxStickerEntity> stickers = mediaDatabase.getStickerList();

			for (int i = 0; i < stickers.size(); i++) {
				FxStickerEntity entity = stickers.get(i);
				int dur = (int) (entity.gVideoEndTime - entity.gVideoStartTime);

				// Each sticker's left and right edges are truncated to whole pixels, the same way
				// as in getTouchedHandle, so hit tests match the drawn bars.
				float start = -scrollPosition * 1.0f + centerX;
				start += (int) (entity.gVideoStartTime * timelineScale * 1.0f / msecPerFrame);
				float startFlameWidth = start;

				start += (int) (dur * 1.0f * timelineScale / msecPerFrame);
				float endFlameWidth = start;
				// Stops drawing the rest of the list once a sticker starts past the timeline end.
				if (startFlameWidth > overallWidth) {
					break;
				}
				if (endFlameWidth > overallWidth) {
					// Writes back into the entity, shortening its end time to the visible timeline
					// end. For example, 30 px left at 60 px per 1000 ms sets the end to start +
					// 500.
					entity.gVideoEndTime = entity.gVideoStartTime + (int) ((overallWidth - startFlameWidth) * msecPerFrame / (timelineScale));
					endFlameWidth = overallWidth;
				}

				if (selectedSticker != null && entity.equals(selectedSticker)) {
					setPaint(4);
				} else {
					setPaint(0);
				}
				canvas.drawRect(startFlameWidth, 0 + bitmapMargin, endFlameWidth, timelineHeight, paint);
				if (selectedSticker != null && entity.equals(selectedSticker)) {
					// Saves the selected bar's extent for the border lines drawn below. It stays 0
					// if the selected sticker is not in the list.
					passedLeft = startFlameWidth;
					passedRight = endFlameWidth;
				}

			}
		}


		// The centre line and cursor are hidden while a handle is being dragged.
		if (interaction != TouchAction.SLIDE) {
			setPaint(2);// paint color
			canvas.drawBitmap(musicAxisBitmap, null, centerLineRect, null);
			canvas.drawBitmap(triangleBitmap, null, cursorRect, null);
		}

		if (!isLocked() && (selectedSticker != null && !dragSelect) &&
				(interaction == TouchAction.CLICK || interaction == TouchAction.SLIDE || interaction == TouchAction.TOUCH )) {

			// draw line with selection color
			paint.setColor(seekBarLineColor);

			float startXText = -scrollPosition + centerX;
			float start = startXText + (int) (selectedSticker.gVideoStartTime * timelineScale * 1.0f / msecPerFrame);
			float after = (int) ((selectedSticker.gVideoEndTime - selectedSticker.gVideoStartTime) * 1.0f * timelineScale / msecPerFrame) + start;

			float drawWidth = after;

			float beforeDrawWidth = start;

			// Clamps the right handle to the timeline end and keeps the left handle from passing
			// it.
			if (after > overallWidth) drawWidth = overallWidth;
			if (start > drawWidth) beforeDrawWidth = drawWidth;


			// One-pixel top and bottom lines across the selected sticker's drawn span.
			canvas.drawRect(passedLeft, 0 + bitmapMargin, passedRight, bitmapMargin + 1, paint);
			canvas.drawRect(passedLeft, timelineHeight - 1, passedRight, timelineHeight, paint);

			// The dragged handle is drawn second with the pressed flag, so it lies on top of the
			// other handle.
			if (TouchAction.SLIDE.equals(interaction) && pressedSide == HandleSide.LEFT) {

				drawHandle(drawWidth, false, canvas, HandleSide.RIGHT);
				drawHandle(beforeDrawWidth, true, canvas, HandleSide.LEFT);//Touch
			} else if (TouchAction.SLIDE.equals(interaction) && pressedSide == HandleSide.RIGHT) {

				drawHandle(beforeDrawWidth, false, canvas, HandleSide.LEFT);
				drawHandle(drawWidth, true, canvas, HandleSide.RIGHT);//Touch
			} else {
				// Draw order sets which handle lies on top. It mirrors the check order in
				// getTouchedHandle: near the left sixth of the view the right handle ends up on
				// top.
				if (beforeDrawWidth <= viewWidth / 6) {
					drawHandle(beforeDrawWidth, false, canvas, HandleSide.LEFT);
					drawHandle(drawWidth, false, canvas, HandleSide.RIGHT);
				} else {
					//right
					drawHandle(drawWidth, false, canvas, HandleSide.RIGHT);
					drawHandle(beforeDrawWidth, false, canvas, HandleSide.LEFT);
				}
			}


		}


	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				resetInertia();
				if (timelineListener != null) timelineListener.onTouchDown(this);
				// Stops parents from taking over the gesture; this is released on up or cancel.
				getParent().requestDisallowInterceptTouchEvent(true);
				// timelineMinX holds the previous x, and each move measures dx from it.
				timelineMinX = event.getX();
				timelineMaxX = event.getX();



				// With no selection, interaction keeps its previous value.
				if (selectedSticker != null) {
					pressedSide = getTouchedHandle(event.getX());
					if (pressedSide != null) {
						interaction = TouchAction.SLIDE;
					} else {
						interaction = TouchAction.TOUCH;
					}
				}

				break;
			case MotionEvent.ACTION_MOVE:
				if (mediaDatabase == null) {
					return true;
				}
				float xm = event.getX();
				float dx = xm - timelineMinX;
				// Ignores sub-pixel jitter so a near-zero dx does not scroll or trim.
				if (Math.abs(dx) < 0.01) {
					return true;
				}

				initInertiaOnMove(dx);

				if (interaction == TouchAction.TOUCH || interaction == TouchAction.CLICK) {
					// Dragging right moves content right, so scrollPosition falls. It is clamped
					// to [0, timelineWidth].
					selectedSticker = null;
					scrollPosition -= dx;
					// Check boundaries
					if (scrollPosition < 0) {
						scrollPosition = 0;
					} else if (scrollPosition > timelineWidth) {
						scrollPosition = timelineWidth;
					}
				} else if (interaction == TouchAction.SLIDE && selectedSticker != null) {
					if (isLocked()) return true;

					// Check, if scrolling necessary
					if (xm < sideGapWidth && dx < 0) {

						if (scrollPosition >= smallGapWidth) {
							float factor = ((float) sideGapWidth - xm) / sideGapWidth;
							dx -= smallGapWidth * factor;
							scrollPosition -= smallGapWidth * factor;
						} else {
							// Near the start, the scroll uses up whatever scrollPosition is left
							// and stops at 0.
							dx -= scrollPosition;
							scrollPosition = 0;
						}

					} else if (xm > displayMetrics.widthPixels
							- sideGapWidth && dx > 0) {

						if ((scrollPosition + smallGapWidth) > timelineWidth) {
							dx += timelineWidth - scrollPosition;
							scrollPosition = timelineWidth;
						} else {
							float factor = ((float) sideGapWidth
									- displayMetrics.widthPixels + xm)
									/ sideGapWidth;
							dx += smallGapWidth * factor;
							scrollPosition += smallGapWidth * factor;
						}
					}

					// Extend sticker
					int ms = timelineToMsec(dx);
					if (pressedSide == HandleSide.LEFT) {
						selectedSticker.gVideoStartTime += ms;
						if (selectedSticker.gVideoStartTime > selectedSticker.gVideoEndTime - clipMinMsec)
							selectedSticker.gVideoStartTime = selectedSticker.gVideoEndTime - clipMinMsec;
						if (selectedSticker.gVideoStartTime < 0) selectedSticker.gVideoStartTime = 0;
					} else {
						selectedSticker.gVideoEndTime += ms;
						if (selectedSticker.gVideoEndTime < selectedSticker.gVideoStartTime + clipMinMsec)
							selectedSticker.gVideoEndTime = selectedSticker.gVideoStartTime + clipMinMsec;
						int totalMsec = timelineToMsec(timelineWidth);
						if (selectedSticker.gVideoEndTime > totalMsec) selectedSticker.gVideoEndTime = totalMsec;

					}


					if (timelineListener != null) {
						// Side 0 is the left handle and side 1 the right.
						timelineListener.onStickerTrimming(pressedSide == HandleSide.LEFT ? 0 : 1, selectedSticker);
					}
				}
				invalidate();

				timelineMinX = xm;
				// Only while plain scrolling, which cleared the selection, does the listener get
				// the time and the sticker under the scroll position.
				if (timelineListener != null && interaction != TouchAction.SLIDE && selectedSticker == null) {
					// Calculate the time
					int startTime = timelineToMsec(scrollPosition);
					FxStickerEntity fxStickerEntity = getStickerAtTime(startTime);

					timelineListener.onTimelineChanged(getTimeline());

					timelineListener.onStickerSelected(fxStickerEntity);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:

				// After a trim, selection and pressedSide stay as they are. Otherwise the state
				// resets and, unless a fast scroll starts, the sticker at the scroll time is
				// selected and a seek is sent.
				if (interaction == TouchAction.SLIDE && selectedSticker != null && timelineListener != null) {
					timelineListener.onStickerTrimEnd(pressedSide == HandleSide.LEFT ? 0 : 1, selectedSticker);
					interaction = TouchAction.TOUCH;
				} else {


					timelineMinX = 0;
					pressedSide = null;
					interaction = TouchAction.TOUCH;
					if (!isFastScrolling()) {
						int time = timelineToMsec(scrollPosition);

						selectedSticker = getStickerAtTime(time);

						if (null != timelineListener) {
							// Milliseconds to seconds: 2500 gives 2.5f.
							timelineListener.onSeek(false, time / 1000.0f);
						}
					} else {
						// The selection is not set here; onScrollStateChanged does that when the
						// fast scroll ends.
						startFastScroll();
					}

				}
				invalidate();

				getParent().requestDisallowInterceptTouchEvent(false);
				break;
		}
		return true;
	}

	@Override
	protected void onScrollStateChanged(boolean isScrollEnd) {
		Logger.info(StickerTimelineView.class.getSimpleName(), "refreshUI isCalled~ state:" + (!(interaction == TouchAction.SLIDE)));
		if (timelineListener != null) {
			int time = timelineToMsec(scrollPosition);

			FxStickerEntity fxStickerEntity = getStickerAtTime(time);
			Logger.info(StickerTimelineView.class.getSimpleName(), "refreshUI startTimeline:" + scrollPosition
					+ " render_time:" + time + " isUp:" + isScrollEnd + " curSticker:" + fxStickerEntity);

			timelineListener.onTimelineChanged(getTimeline());

			timelineListener.onStickerSelected(fxStickerEntity);
			Logger.info(StickerTimelineView.class.getSimpleName(), "StickerTimelineView.refreshUI isDoingInertiaMoving:" + fastScrolling + " isUp:" + isScrollEnd);
			if (fastScrolling && isScrollEnd) {
				selectedSticker = fxStickerEntity;
				timelineListener.onSeek(false, time / 1000.0f);
			}
		}
	}


	public void setCurStickerEntity(FxStickerEntity curSel) {
		selectedSticker = curSel;
		// Resetting to TOUCH makes sure handles for the new selection are not drawn as being
		// dragged.
		interaction = TouchAction.TOUCH;
		invalidate();
	}

	public void setLock(boolean isLock) {
		this.locked = isLock;
	}

	public void setOnTimelineListener(OnTimelineListener listener) {
		timelineListener = listener;
	}

	/**
	 * Changes the argument: its startTime and endTime in seconds overwrite the millisecond fields,
	 * so 1.25 becomes 1250. It always returns true.
	 */
	public boolean selectStickerWithTiming(FxStickerEntity fxEntity) {
		fxEntity.gVideoStartTime = (int) (fxEntity.startTime * 1000);
		fxEntity.gVideoEndTime = (int) (fxEntity.endTime * 1000);
		selectedSticker = fxEntity;
		invalidate();
		return true;
	}


	/**
	 * Needs a non-null selectedSticker. When the touch is in the left sixth of the view or at or
	 * past the right end, the right handle is checked first; otherwise the left. For a short
	 * sticker whose handle ranges overlap, this decides which side is grabbed.
	 */
	protected HandleSide getTouchedHandle(float xPos) {
		float startXText = -scrollPosition + centerX;
		float start = startXText + (int) (selectedSticker.gVideoStartTime * timelineScale * 1.0f / msecPerFrame);
		float after = (int) ((selectedSticker.gVideoEndTime - selectedSticker.gVideoStartTime) * 1.0f * timelineScale / msecPerFrame) + start;

		if (xPos <= viewWidth / 6 || xPos >= after) {

			if (xPos > start && (xPos > after - handleTouchRange && xPos < after + handleTouchRange)) {
				return HandleSide.RIGHT;
			} else if (xPos > start - handleTouchRange && (xPos < start + handleTouchRange)) {
				return HandleSide.LEFT;
			}
		} else {

			if (xPos > start - handleTouchRange && (xPos < start + handleTouchRange)) {
				return HandleSide.LEFT;
			} else if (xPos > after - handleTouchRange && xPos < after + handleTouchRange) {
				return HandleSide.RIGHT;
			}
		}


		return null;
	}


	/**
	 * Like getStickerAtTime, but the end time is exclusive, so at 2000 ms the sticker [1000,2000]
	 * does not match.
	 */
	public FxStickerEntity findStickerAt(int time) {
		if (mediaDatabase == null) return null;
		if (mediaDatabase.getStickerList() == null) return null;
		FxStickerEntity fxStickerEntity_priority = null;
		for (FxStickerEntity fxStickerEntity : mediaDatabase.getStickerList()) {
			if (time >= fxStickerEntity.gVideoStartTime && time < fxStickerEntity.gVideoEndTime) {
				if (fxStickerEntity_priority == null) {
					fxStickerEntity_priority = fxStickerEntity;
					continue;
				}
				if (fxStickerEntity.sort > fxStickerEntity_priority.sort) {
					fxStickerEntity_priority = fxStickerEntity;
				}
			}
		}
		return fxStickerEntity_priority;
	}

	/**
	 * Counts every sticker covering the time over the half-open range [start, end), with no
	 * priority by sort.
	 */
	public int countStickersAt(int time) {
		if (mediaDatabase == null) return 0;
		if (mediaDatabase.getStickerList() == null) return 0;
		int total = 0;
		for (FxStickerEntity fxStickerEntity : mediaDatabase.getStickerList()) {
			if (time >= fxStickerEntity.gVideoStartTime && time < fxStickerEntity.gVideoEndTime) {
				total++;
			}
		}
		return total;
	}

	/**
	 * Side values are 0 for left and 1 for right. onSeek positions are in seconds, and this view
	 * always passes fromUser as false.
	 */
	public interface OnTimelineListener {
		void onTimelineChanged(int time);

		void onStickerSelected(FxStickerEntity fxStickerEntity);

		void onStickerTrimming(int side, FxStickerEntity fxStickerEntity);

		void onStickerTrimEnd(int side, FxStickerEntity fxStickerEntity);

		void onSeek(boolean fromUser, float position);

		void onTouchDown(StickerTimelineView view);
	}


}
